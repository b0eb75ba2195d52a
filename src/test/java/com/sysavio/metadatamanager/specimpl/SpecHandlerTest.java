package com.sysavio.metadatamanager.specimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.TestProgram;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.Utils;
import com.sysavio.metadatamanager.util.XmlUtil;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SpecHandlerTest {

    static String example(String name) throws Exception {
        return Files.readString(new File("examples", name).toPath());
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilder builder = XmlUtil.createDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) ->
                new InputSource(SpecHandlerTest.class.getClassLoader().getResourceAsStream("ADI.DTD")));
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Puts the example, reads it back, merges a change with and without saving, refuses a
     * document that reuses a stored key under another package, and deletes by identifier.
     */
    private void putGetMergeDelete(String spec, String example, String[] change, String[] conflict,
            String titleInSpec) throws Exception {
        TestProgram.context();
        ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
        String xml = example(example);

        List<IIdentifier> ids = handler.put(parse(xml));
        IIdentifier id = ids.get(0);
        Group stored = (Group) id.getAsset();
        assertEquals(1, stored.getLatestRevisionNumber());
        assertTrue(Utils.serialize(handler.get(id)).contains(titleInSpec));

        String changed = xml.replace(change[0], change[1]);
        Asset unsaved = handler.mergeWithoutSave(parse(changed)).get(0);
        assertEquals(stored.getId(), unsaved.getId());
        assertEquals(1, ((Group) id.getAsset()).getLatestRevisionNumber());

        handler.put(parse(changed));
        Group revised = (Group) id.getAsset();
        assertEquals(stored.getId(), revised.getId());
        assertEquals(2, revised.getLatestRevisionNumber());
        assertTrue(Utils.serialize(handler.get(id)).contains(change[1]));

        try {
            handler.put(parse(xml.replace(conflict[0], conflict[1])));
            fail("a key stored under another package was accepted");
        } catch (MetadataException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not unique"));
        }

        handler.deleteUnique(id);
        try {
            id.getAsset();
            fail("the deleted asset was found");
        } catch (SearchException expected) {
        }
    }

    @Test
    public void mstvDocumentIsPutReadMergedRefusedAndDeleted() throws Exception {
        putGetMergeDelete("MSTV", "mstv-package.xml", new String[] {"<genre>Drama</genre>", "<genre>Crime</genre>"},
                new String[] {"PKG0001", "PKG0009"}, "<title>Heat</title>");
    }

    @Test
    public void cl1_1DocumentIsPutReadMergedRefusedAndDeleted() throws Exception {
        putGetMergeDelete("CL1_1", "cl1_1-package.xml", new String[] {"Value=\"Action\"", "Value=\"Thriller\""},
                new String[] {"PKG0002", "PKG0008"}, "Value=\"Ronin\"");
    }
}

/*
 * Checks ECMFBinder in both directions. An ECMF document binds to a tree of assets, a package
 * group with title, file and poster children, and that tree binds back to a document that yields
 * the same tree. PACKAGE is the shared input. The other tests edit a bound tree or the text and
 * check schema validation, which title gets written, binding of an untyped file and the JSON form
 * of key fields.
 */
package com.sysavio.metadatamanager.util.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.specimpl.SchemaValidator;
import com.sysavio.metadatamanager.util.Utils;
import com.sysavio.metadatamanager.util.XmlUtil;
import java.io.StringReader;
import java.util.List;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ECMFBinderTest {

    /**
     * Package 11 at revision 2 holds title 12, which holds file 13, plus poster 14. It has two
     * language-tagged titles, a release date and a Rating custom field.
     */
    static final String PACKAGE = "<ECMFSpec documentId=\"11\" revision=\"2\">"
            + "<Package assetId=\"11\">"
            + "<Title assetId=\"12\">"
            + "<File assetId=\"13\"><Fields><Locator><Uri>rtsp://host/heat.mpg</Uri>"
            + "<Description><Text>ORIGINAL</Text></Description></Locator>"
            + "<Size><length>26010364</length></Size></Fields></File>"
            + "<Fields><Duration><Duration>00:02:50:00</Duration></Duration></Fields></Title>"
            + "<Poster assetId=\"14\"><Fields><Title>Poster</Title></Fields></Poster>"
            + "<Fields><Title lang=\"en\">Heat</Title><Title lang=\"fr\">Heat!</Title>"
            + "<ReleaseDate>1995-12-15T00:00:00</ReleaseDate>"
            + "<CustomFields><CustomField name=\"Rating\"><Value>R</Value></CustomField></CustomFields>"
            + "</Fields></Package></ECMFSpec>";

    /**
     * Uses a builder borrowed from XmlUtil without an entity resolver; these documents declare no
     * DTD.
     */
    static Document parse(String xml) throws Exception {
        return XmlUtil.borrowDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Fails unless the document yields exactly one root, and returns that root as a Group.
     */
    private static Group bind(Document doc) {
        List<Asset> roots = new ECMFBinder().bind(doc);
        assertEquals(1, roots.size());
        return (Group) roots.get(0);
    }

    @Test
    public void documentBindsToAnAssetTreeAndBack() throws Exception {
        Group pkg = bind(parse(PACKAGE));
        // Round trip: the tree is written back to a document, serialized, parsed and bound again,
        // and the same assertions run on both trees.
        Group again = bind(parse(Utils.serialize(new ECMFBinder().bind(List.<Asset>of(pkg)))));

        for (Group root : List.of(pkg, again)) {
            assertEquals("PACKAGE", root.getType());
            assertEquals(11, root.getId());
            assertEquals(2, root.getLatestRevisionNumber());
            // Six fields in document order: each title's lang attribute precedes its text, so
            // index 2 is "fr" and index 3 is "Heat!". The release date and the Rating value
            // follow.
            assertEquals(6, root.getFields().size());
            assertEquals("Heat!", root.getFields().get(3).getValue());
            // One index per path step: the first Fields element and the second Title give [1, 2].
            assertEquals(List.of(1, 2), root.getFields().get(3).getIndices());
            assertEquals("fr", root.getFields().get(2).getValue());
            assertTrue(root.getFirstField("/Fields/ReleaseDate").getTypedValue() instanceof java.util.Date);
            // A custom field is addressed by its name inside the path, and its Value element is
            // read as @value.
            assertEquals("R", root.getFirstField("/Fields/CustomFields/CustomField[@name=Rating]/@value").getValue());

            Asset title = root.getAllAssetsOfType("TITLE").get(0);
            assertEquals(12, title.getId());
            assertEquals("PACKAGE/TITLE", title.getPath());
            assertSame(root, title.getRoot());
            assertEquals("00:02:50:00", title.getFirstField("/Fields/Duration/Duration").getValue());
            assertEquals(14, root.getAllAssetsOfType("POSTER").get(0).getId());

            File file = (File) title.getAllAssetsOfType("FILE").get(0);
            assertEquals(13, file.getId());
            assertSame(root, file.getRoot());
            assertTrue(file.isOriginal());
            assertEquals("rtsp://host/heat.mpg", file.getURL());
            assertEquals("26010364", file.getSize());
            // Four assets: with true, the package itself is counted along with the title, the file
            // and the poster.
            assertEquals(4, root.getAllAssets(true).size());
        }
    }

    @Test
    public void schemaAcceptsWhatTheConverterWritesAndRefusesAnInvalidDocument() throws Exception {
        Group pkg = bind(parse(PACKAGE));
        // A negative file size added to the title is still written in a form the schema accepts,
        // so validate returns true.
        pkg.getAllAssetsOfType("TITLE").get(0).addField(new Field(FieldName.FILE_SIZE.toString(), "-5"));
        assertTrue(SchemaValidator.getInstance().validate(new ECMFBinder().bind(List.<Asset>of(pkg))));
        try {
            // Titel is not an element the schema knows, so validate must throw MetadataException
            // rather than return false.
            SchemaValidator.getInstance().validate(parse(PACKAGE.replace("<Fields><Title>Poster", "<Fields><Titel>Poster")
                    .replace("</Title></Fields></Poster>", "</Titel></Fields></Poster>")));
            throw new AssertionError("an unknown field was accepted");
        } catch (MetadataException expected) {
        }
    }

    @Test
    public void ofSeveralTitlesTheMostRecentIsWritten() throws Exception {
        Group pkg = bind(parse(PACKAGE));
        // A second title, id 20, added after title 12, is the one written, and title 12 disappears
        // from the output.
        Item newer = new Item();
        newer.setType(Item.ItemType.TITLE);
        newer.setId(20);
        pkg.addChild(newer);
        // Whitespace between tags is removed so that the checks do not depend on indentation.
        String written = Utils.serialize(new ECMFBinder().bind(List.<Asset>of(pkg))).replaceAll(">\\s+<", "><");
        assertTrue(written, written.contains("<Title assetId=\"20\">"));
        assertFalse(written, written.contains("assetId=\"12\""));
    }

    @Test
    public void aFileWithoutTypeIsBound() throws Exception {
        // A file inside the poster has only a locator and no type; it must still bind as a File
        // with that URL and must not be original.
        Group pkg = bind(parse(PACKAGE.replace("<Poster assetId=\"14\">",
                "<Poster assetId=\"14\"><File assetId=\"15\"><Fields><Locator><Uri>rtsp://host/p.jpg</Uri></Locator></Fields></File>")));
        File file = (File) pkg.getAllAssetsOfType("POSTER").get(0).getImmediateChildren().get(0);
        assertEquals("rtsp://host/p.jpg", file.getURL());
        assertFalse(file.isOriginal());
    }

    @Test
    public void keyFieldsBecomeJsonWithAttributesOnTheirElementAndCustomFieldsByName() throws Exception {
        // Indices 1,1 place lang on the first Title. The JSON puts the attribute inside the Title
        // object, and represents the custom field as an object carrying its name and a Value
        // entry.
        Field lang = new Field("/Fields/Title/@lang", "en");
        lang.setIndices(List.of(1, 1));
        Field rating = new Field("/Fields/CustomFields/CustomField[@name=Rating]/@value", "R");
        rating.setIndices(List.of(1, 1, 1));
        JSONObject fields = new JSONObject(new ECMFFieldJsonBinder().convert(List.of(lang, rating))).getJSONObject("Fields");
        assertEquals("en", fields.getJSONObject("Title").getString("lang"));
        JSONObject customField = fields.getJSONObject("CustomFields").getJSONObject("CustomField");
        assertEquals("Rating", customField.getString("name"));
        assertEquals("R", customField.getString("Value"));
    }
}

package com.sysavio.metadatamanager.specimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.sysavio.metadatamanager.TestProgram.example;
import static com.sysavio.metadatamanager.TestProgram.parse;

import com.sysavio.metadatamanager.TestProgram;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.Utils;
import java.util.List;
import java.util.Map;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;
import java.util.Locale;
import org.junit.Test;

public class SpecHandlerTest {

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

    @Test
    public void mergeDropsTheChildrenTheNewDocumentLacks() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        String xml = example("mstv-package.xml").replace("0001", "0500");
        IIdentifier id = mstv.put(parse(xml)).get(0);
        String noPoster = xml.replaceAll("(?s)<poster>.*</poster>", "");
        assertTrue(mstv.mergeWithoutSave(parse(noPoster)).get(0).getAllAssetsOfType("POSTER").isEmpty());

        mstv.put(parse(noPoster));
        Asset merged = id.getAsset();
        assertTrue(merged.getAllAssetsOfType("POSTER").isEmpty());
        assertEquals(1, merged.getAllAssetsOfType("TITLE").size());
        assertEquals(1, merged.getAllAssetsOfType("TITLE").get(0).getAllAssetsOfType("FILE").size());
        mstv.deleteUnique(id);
    }

    @Test
    public void mstv2TakesEcmfAndGivesItsOwnForm() throws Exception {
        TestProgram.context();
        ISpecHandler mstv2 = SpecHandlerFactory.getInstance("MSTV2");
        IIdentifier id = mstv2.put(parse(example("mstv2-package.xml"))).get(0);
        String doc = Utils.serialize(mstv2.get(id));
        assertTrue(doc, doc.contains("<showtime startTimeInUTC=\"1985-02-20T00:00:00\"/>"));
        assertTrue(doc, doc.contains("<assetID>TTL0003</assetID>"));
        mstv2.deleteUnique(id);
    }

    @Test
    public void ttvRevisionsAreReadListedRolledBackAndDeleted() throws Exception {
        TestProgram.context();
        ISpecHandler ttv = SpecHandlerFactory.getInstance("TTV");
        TTVId first = (TTVId) ttv.put(parse(example("ttv-package.xml"))).get(0);
        TTVId second = (TTVId) ttv.put(parse(example("ttv-package.xml"))).get(0);
        assertTrue(first.getId() != second.getId());

        String stored = Utils.serialize(ttv.get(first));
        ttv.put(parse(stored.replace("<Genre>Drama</Genre>", "<Genre>War</Genre>")));
        assertTrue(Utils.serialize(ttv.get(first)).contains("<Genre>War</Genre>"));
        assertTrue(Utils.serialize(ttv.get(first, "1")).contains("<Genre>Drama</Genre>"));

        List<RootAssetRevision> revisions = ttv.getRevisions(first);
        assertEquals(List.of("2", "1"), List.of(revisions.get(0).getVersion(), revisions.get(1).getVersion()));

        assertTrue(Utils.serialize(ttv.rollBackToRevision(first, revisions.get(1).getVersion())).contains("<Genre>Drama</Genre>"));
        assertEquals(3, ttv.getRevisions(first).size());
        assertTrue(Utils.serialize(ttv.get(first)).contains("<Genre>Drama</Genre>"));
        try {
            ttv.rollBackToRevision(first, "7");
            fail("a revision that does not exist was rolled back to");
        } catch (InvalidRevisionException expected) {
        }

        ttv.deleteUnique(first);
        assertEquals(List.of(second), ttv.deleteAll(List.of(second, new TTVId(999999))));
        assertEquals(AssetState.INACTIVE, ((ITTVDataModelHandler) ttv).getDeletedAsset(second).getState());
    }

    @Test
    public void schematronRulesReportErrorsWithLocalizedMessages() throws Exception {
        TestProgram.context();
        IValidator validator = SpecHandlerFactory.getInstance("MSTV").getRuleValidators().values().iterator().next();
        String xml = example("mstv-package.xml");
        assertTrue(validator.validate(parse(xml)).isEmpty());

        List<ValidationError> errors = validator.validate(parse(xml.replace("1995-12-15T00:00:00", "soon")));
        assertEquals(1, errors.size());
        assertEquals("MDM-02", errors.get(0).getErrorCode());
        assertEquals("The field releaseDate holds soon, which is no date.", errors.get(0).getMessage(Locale.ENGLISH));
        assertEquals("Le champ releaseDate contient soon, qui n'est pas une date.", errors.get(0).getMessage(Locale.FRENCH));
    }

    @Test
    public void copiesAndRevisionsCompareWithTheirOriginal() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        ITTVDataModelHandler ttv = (ITTVDataModelHandler) SpecHandlerFactory.getInstance("TTV");
        String xml = example("mstv-package.xml").replace("PKG0001", "PKG0100").replace("TTL0001", "TTL0100")
                .replace("PST0001", "PST0100");
        long id = mstv.put(parse(xml)).get(0).getAsset().getId();
        Asset original = ttv.getAsset(id);

        Asset copy = ttv.copyAsset(id, true);
        assertEquals(Long.valueOf(id), copy.getOriginalAssetID());
        assertFalse(ttv.areAssetsDifferent(original, copy));
        copy.getFirstField("/Fields/Title").setValue("Heat (copy)");
        assertTrue(ttv.compareAssets(original, copy).isDifferent());

        mstv.put(parse(xml.replace("<genre>Drama</genre>", "<genre>Crime</genre>")));
        assertTrue(ttv.isAssetDifferentFromRevision(id, "1"));
        assertFalse(ttv.isAssetDifferentFromRevision(id, "2"));
    }
}

/*
 * Drives the CL1_1, MSTV, MSTV2 and TTV spec handlers through the shared test program: put, get,
 * merge, incremental save, delete, rollback, copying and comparison. Each result is checked by
 * reading the stored asset back through its identifier. Inputs come from examples/ with their keys
 * rewritten per test, so tests sharing the one database do not collide. The last test checks the
 * Schematron validator on its own.
 */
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
import com.sysavio.metadatamanager.validation.Schematron.SchematronValidator;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import javax.sql.DataSource;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import org.springframework.jdbc.core.JdbcTemplate;
import org.junit.Test;

public class SpecHandlerTest {

    /**
     * Puts the example, reads it back, merges a change with and without saving, and deletes by
     * identifier.
     */
    @Test
    public void cl1_1DocumentIsPutReadMergedAndDeleted() throws Exception {
        TestProgram.context();
        ISpecHandler handler = SpecHandlerFactory.getInstance("CL1_1");
        String xml = example("cl1_1-package.xml");

        // put returns one identifier per root asset; the first one locates the package for the
        // rest of the test.
        IIdentifier id = handler.put(parse(xml)).get(0);
        Group stored = (Group) id.getAsset();
        assertEquals(1, stored.getLatestRevisionNumber());
        assertTrue(Utils.serialize(handler.get(id)).contains("Value=\"Ronin\""));

        String changed = xml.replace("Value=\"Action\"", "Value=\"Thriller\"");
        // mergeWithoutSave must return the merged asset under the stored id while leaving the
        // stored revision at 1.
        Asset unsaved = handler.mergeWithoutSave(parse(changed)).get(0);
        assertEquals(stored.getId(), unsaved.getId());
        assertEquals(1, ((Group) id.getAsset()).getLatestRevisionNumber());

        // Putting the changed document with the same keys merges it into the same asset as
        // revision 2.
        handler.put(parse(changed));
        Group revised = (Group) id.getAsset();
        assertEquals(stored.getId(), revised.getId());
        assertEquals(2, revised.getLatestRevisionNumber());
        assertTrue(Utils.serialize(handler.get(id)).contains("Value=\"Thriller\""));

        handler.deleteUnique(id);
        try {
            // After deleteUnique the identifier finds nothing, so getAsset must throw
            // SearchException.
            id.getAsset();
            fail("the deleted asset was found");
        } catch (SearchException expected) {
        }
    }

    @Test
    public void incrementalSaveChangesOnlyWhatTheDocumentHolds() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        IIdentifier id = mstv.put(parse(example("mstv-package.xml").replace("0001", "0510"))).get(0);
        // The update carries only the package key, a new title and a second poster key.
        // Incremental save must keep the fields the update omits, such as the description and the
        // title's genre. It must also add the poster next to the existing one, giving two posters.
        mstv.incrementalSave(parse("<assetPackages><assetPackage><providerID>studio.example</providerID>"
                + "<metadata><assetID>PKG0510</assetID><title>Heat (1995)</title></metadata>"
                + "<poster><providerID>studio.example</providerID><metadata><assetID>PST0511</assetID></metadata></poster>"
                + "</assetPackage></assetPackages>"));

        Asset saved = id.getAsset();
        assertEquals(2, saved.getLatestRevisionNumber());
        assertEquals("Heat (1995)", saved.getFirstField("/Fields/Title").getValue());
        assertEquals("A heist film.", saved.getFirstField("/Fields/Description").getValue());
        assertEquals("Drama", saved.getAllAssetsOfType("TITLE").get(0).getFirstField("/Fields/Genre").getValue());
        assertEquals(2, saved.getAllAssetsOfType("POSTER").size());
    }

    @Test
    public void ttvIncrementalSaveTakesPackageFieldsAloneAndAddsATitleTheStoreLacks() throws Exception {
        TestProgram.context();
        ISpecHandler ttv = SpecHandlerFactory.getInstance("TTV");
        // A TTV document without ids creates a new asset. Its id is then written into documentId
        // and assetId so that the updates address that asset.
        IIdentifier id = ttv.put(parse("<ECMFSpec><Package><Fields><Title>Ronin</Title></Fields></Package></ECMFSpec>")).get(0);
        long docId = id.getAsset().getId();
        String update = "<ECMFSpec documentId=\"" + docId + "\"><Package assetId=\"" + docId + "\">%s<Fields><Title>Ronin (1998)</Title></Fields></Package></ECMFSpec>";
        // The first update has package fields only, with no Title child. The second adds a Title
        // child with a genre, which the stored asset lacks and which must be created.
        ttv.incrementalSave(parse(String.format(update, "")));
        ttv.incrementalSave(parse(String.format(update, "<Title><Fields><Genre>Action</Genre></Fields></Title>")));

        Asset saved = id.getAsset();
        assertEquals("Ronin (1998)", saved.getFirstField("/Fields/Title").getValue());
        assertEquals("Action", saved.getAllAssetsOfType("TITLE").get(0).getFirstField("/Fields/Genre").getValue());
    }

    @Test
    public void aRootKeyChangedToAnotherDocumentsKeyIsRefused() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        ISpecHandler ttv = SpecHandlerFactory.getInstance("TTV");
        // Stores packages PKG0520 and PKG0521, reads the second back in TTV form and changes its
        // AssetId to the first one's; put must refuse this with "not unique".
        mstv.put(parse(example("mstv-package.xml").replace("0001", "0520")));
        IIdentifier other = mstv.put(parse(example("mstv-package.xml").replace("0001", "0521"))).get(0);
        String stored = Utils.serialize(ttv.get(other.getAssetTTVId()));
        try {
            ttv.put(parse(stored.replace("<AssetId>PKG0521</AssetId>", "<AssetId>PKG0520</AssetId>")));
            fail("a root key held by another document was saved");
        } catch (MetadataException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not unique"));
        }
    }

    @Test
    public void mergeDropsTheChildrenTheNewDocumentLacks() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        String xml = example("mstv-package.xml").replace("0001", "0500");
        IIdentifier id = mstv.put(parse(xml)).get(0);
        // (?s) lets . cross line breaks, and the greedy .* removes everything from the first
        // <poster> to the last </poster>, so every poster goes.
        String noPoster = xml.replaceAll("(?s)<poster>.*</poster>", "");
        // Checked twice, once unsaved and once after put: in both the poster is gone while the
        // title and its one file remain.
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
        // The MSTV2 example goes in and comes back in the MSTV2 layout, checked by a showtime
        // attribute and the title's assetID element.
        IIdentifier id = mstv2.put(parse(example("mstv2-package.xml"))).get(0);
        String doc = Utils.serialize(mstv2.get(id));
        assertTrue(doc, doc.contains("<showtime startTimeInUTC=\"1985-02-20T00:00:00\"/>"));
        assertTrue(doc, doc.contains("<assetID>TTL0003</assetID>"));
        mstv2.deleteUnique(id);
    }

    @Test
    public void ttvDocumentsWithoutIdAreNewAndAMissingRevisionIsRefused() throws Exception {
        TestProgram.context();
        ISpecHandler ttv = SpecHandlerFactory.getInstance("TTV");
        // The same TTV example put twice must yield two different ids, because neither document
        // carries an id.
        TTVId first = (TTVId) ttv.put(parse(example("ttv-package.xml"))).get(0);
        TTVId second = (TTVId) ttv.put(parse(example("ttv-package.xml"))).get(0);
        assertTrue(first.getId() != second.getId());
        try {
            // Only revision 1 exists, so rolling back to 7 must throw InvalidRevisionException.
            ttv.rollBackToRevision(first, "7");
            fail("a revision that does not exist was rolled back to");
        } catch (InvalidRevisionException expected) {
        }
        ttv.deleteUnique(first);
        // After deletion the asset is still readable through getDeletedAsset, in state INACTIVE.
        assertEquals(AssetState.INACTIVE, ((ITTVDataModelHandler) ttv).getDeletedAsset(first).getState());
    }

    @Test
    public void copiesAndRevisionsCompareWithTheirOriginal() throws Exception {
        TestProgram.context();
        ISpecHandler mstv = SpecHandlerFactory.getInstance("MSTV");
        ITTVDataModelHandler ttv = (ITTVDataModelHandler) SpecHandlerFactory.getInstance("TTV");
        // Only the three keys are rewritten, so the rest of the template text stays unchanged.
        String xml = example("mstv-package.xml").replace("PKG0001", "PKG0100").replace("TTL0001", "TTL0100")
                .replace("PST0001", "PST0100");
        long id = mstv.put(parse(xml)).get(0).getAsset().getId();
        Asset original = ttv.getAsset(id);

        // The copy records the source id as its original and must compare equal to the source
        // until a field changes.
        Asset copy = ttv.copyAsset(id, true);
        assertEquals(Long.valueOf(id), copy.getOriginalAssetID());
        assertFalse(ttv.areAssetsDifferent(original, copy));
        ((Group) copy).addRootAssetRevision(new RootAssetRevision(null, "copy", null));
        // Saved through the DAO with a root revision added, which gives the copy its own id.
        long copyId = ((MetadataManagerDAO) TestProgram.bean("metadataManagerDAOImpl")).saveAsset(copy).getId();
        DataSource dataSource = TestProgram.bean("dataSource");
        // The managing product names the copy in pmm_title.
        new JdbcTemplate(dataSource).update("insert into pmm_title values (?, ?, ?)", copyId, copyId, id);
        // With the pmm_title row in place, the copy is listed under the original, and the original
        // is found from the copy.
        assertEquals(List.of(new TTVId(copyId)), List.copyOf(ttv.getAssetCopyIds(id)));
        assertEquals(new TTVId(id), ttv.getOriginalAssetId(copyId));
        assertEquals(1, ttv.getAssetCopies(id).size());
        assertFalse(ttv.isAssetCopyDifferent(copyId));
        // Changing the copy's title in memory must make compareAssets report a difference.
        copy.getFirstField("/Fields/Title").setValue("Heat (copy)");
        assertTrue(ttv.compareAssets(original, copy).isDifferent());

        // Putting the same keys with a new genre adds revision 2, so the current asset differs
        // from revision 1 but not from revision 2.
        mstv.put(parse(xml.replace("<genre>Drama</genre>", "<genre>Crime</genre>")));
        assertTrue(ttv.isAssetDifferentFromRevision(id, "1"));
        assertFalse(ttv.isAssetDifferentFromRevision(id, "2"));
    }

    @Test
    public void validatorsOfOneNameKeepTheirOwnRules() throws Exception {
        // The path is relative to the working directory.
        File rules = new File("plugins/com.sysavio.metadata.mstv/resources/mstv/rules.sch");
        SchematronValidator first = new SchematronValidator("mstv", new FileInputStream(rules));
        // A second validator with the same name is created and discarded. The first must still
        // apply its own rules and report no failures for the example.
        new SchematronValidator("mstv", new FileInputStream(rules));
        assertTrue(first.validate(parse(example("mstv-package.xml"))).isEmpty());
    }
}

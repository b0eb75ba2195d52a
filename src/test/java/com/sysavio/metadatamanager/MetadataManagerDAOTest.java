package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.exception.MetadataException;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class MetadataManagerDAOTest {

    public static Field field(String xpath, String value) {
        Field field = new Field(xpath, value);
        field.setIndices(new java.util.ArrayList<Integer>(java.util.Collections.nCopies(xpath.split("/").length - 1, 1)));
        return field;
    }

    public static Group packageWithTitleAndFile(String title) throws Exception {
        Group pkg = new Group();
        pkg.setType(Group.GroupType.PACKAGE);
        pkg.addField(field("/Fields/Title", title));
        Item item = new Item();
        item.setType(Item.ItemType.TITLE);
        item.addField(field("/Fields/Genre", "Drama"));
        pkg.addChild(item);
        File file = new File();
        file.setFileType(FileType.ORIGINAL);
        file.addField(new Field("/Fields/Locator/Uri", "rtsp://host/" + title + ".mpg"));
        item.addChild(file);
        pkg.addRootAssetRevision(new RootAssetRevision("test", "first", null));
        return pkg;
    }

    @Test
    public void assetTreeIsSavedReadRevisedListedAndDeleted() throws Exception {
        MetadataManagerDAO dao = TestProgram.bean("metadataManagerDAOImpl");

        Group saved = (Group) dao.saveAsset(packageWithTitleAndFile("Heat"));
        TTVId id = saved.getTTVId();
        assertTrue(id.isValidIdentifier());

        Group read = (Group) dao.getAsset(id);
        assertEquals("Heat", read.getFirstField("/Fields/Title").getValue());
        Item title = (Item) read.getAllAssetsOfType("TITLE").get(0);
        assertEquals("rtsp://host/Heat.mpg", ((File) title.getAllAssetsOfType("FILE").get(0)).getURL());

        read.getFirstField("/Fields/Title").setValue("Heat (1995)");
        read.setLatestRevisionNumber(2);
        read.addRootAssetRevision(new RootAssetRevision("test", "second", null));
        dao.saveAsset(read);

        assertEquals("Heat (1995)", dao.getAsset(id).getFirstField("/Fields/Title").getValue());
        Group first = (Group) dao.getAsset(id, 1);
        assertEquals("Heat", first.getFirstField("/Fields/Title").getValue());
        List<RootAssetRevision> revisions = ((Group) dao.getAsset(id)).getRevisions();
        assertEquals(2, revisions.size());
        assertEquals("2", revisions.get(0).getVersion());

        dao.delete(dao.getAsset(id));
        Group deleted = (Group) dao.getDeletedAsset(id);
        assertEquals(AssetState.INACTIVE, deleted.getState());
        assertEquals("Heat (1995)", deleted.getFirstField("/Fields/Title").getValue());
    }

    @Test
    public void keyIndexIsCreatedListedUsedAndDropped() throws Exception {
        MetadataManagerDAO dao = TestProgram.bean("metadataManagerDAOImpl");
        List<String> keyPaths = List.of("/Fields/Identifier/ProviderId", "/Fields/Identifier/AssetId");
        dao.createUniqueIndex("MSTV", keyPaths);
        assertEquals(keyPaths, dao.getAllIndexFields().get("unique").get("idx_unique_mdm_identifier_mstv"));
        try {
            for (int i = 0; i < 2; i++) {
                Group pkg = packageWithTitleAndFile("Keyed");
                pkg.addField(field("/Fields/Identifier/ProviderId", "studio.example"));
                pkg.addField(field("/Fields/Identifier/AssetId", "KEY0001"));
                dao.saveAsset(pkg);
            }
            fail("a second tree with the same keys was saved");
        } catch (MetadataException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("MSTV.assetKey=/Fields/Identifier/ProviderId : studio.example"));
        } finally {
            dao.dropIndexes(Set.of("idx_unique_mdm_identifier_mstv"));
        }
        assertNull(dao.getAllIndexFields().get("unique").get("idx_unique_mdm_identifier_mstv"));
    }
}

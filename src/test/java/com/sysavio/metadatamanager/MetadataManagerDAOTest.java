/*
 * Integration tests that get the DAO, the document DAO and the data source from TestProgram.bean
 * by name and run them against a PostgreSQL database through JdbcTemplate. One test creates a
 * unique key index, reads it back and drops it. The other checks that a failed asset lookup leaves
 * the current user's connection count unchanged.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import java.util.List;
import java.util.Set;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MetadataManagerDAOTest {

    /**
     * Sets one index of 1 per path step. For example, "/Fields/Title" splits into "", "Fields" and
     * "Title", which is 3 pieces, so the indices are [1, 1].
     */
    public static Field field(String xpath, String value) {
        Field field = new Field(xpath, value);
        field.setIndices(new java.util.ArrayList<Integer>(java.util.Collections.nCopies(xpath.split("/").length - 1, 1)));
        return field;
    }

    /**
     * Builds a package whose title field is given, with a TITLE item holding a genre field and an
     * ORIGINAL file whose locator URI is built from the title, plus one root asset revision.
     */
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
    public void keyIndexIsCreatedListedAndDropped() throws Exception {
        MetadataManagerDAO dao = TestProgram.bean("metadataManagerDAOImpl");
        List<String> keyPaths = List.of("/Fields/Identifier/ProviderId", "/Fields/Identifier/AssetId");
        dao.createUniqueIndex("MSTV", keyPaths);
        new JdbcTemplate((DataSource) TestProgram.bean("dataSource"))
                .execute("create index mdm_asset_identifier_keys_idx on mdm_asset_identifier (md5(keys::text))");
        // The lookup expects the unique index for "MSTV" under a lower-case name, with the key
        // paths returned in the order they were given.
        assertEquals(keyPaths, dao.getAllIndexFields().get("unique").get("idx_unique_mdm_identifier_mstv"));
        // Both the index made by the DAO and the one made by raw SQL are dropped in one call, and
        // the set's order does not matter.
        dao.dropIndexes(Set.of("idx_unique_mdm_identifier_mstv", "mdm_asset_identifier_keys_idx"));
        assertNull(dao.getAllIndexFields().get("unique").get("idx_unique_mdm_identifier_mstv"));
    }

    @Test
    public void aDocumentWithoutRevisionsIsMissingAndItsSessionClosed() throws Exception {
        IDocumentDAO documents = TestProgram.bean("documentDAO");
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestProgram.bean("dataSource"));
        // pg_stat_activity lists the live server sessions, so this count changes if a failed
        // lookup keeps its connection open.
        String connections = "select count(*) from pg_stat_activity where usename = current_user";
        long before = jdbc.queryForObject(connections, Long.class);
        // The call is repeated three times so that one leaked session per failure would show up as
        // a growing count.
        for (int i = 0; i < 3; i++) {
            assertThrows(SearchException.class, () -> documents.getAsset(new TTVId(999999), 0, false));
        }
        // The cast selects the long overload of assertEquals, so the comparison is by value and
        // not between a primitive and a boxed Long.
        assertEquals(before, (long) jdbc.queryForObject(connections, Long.class));
    }
}

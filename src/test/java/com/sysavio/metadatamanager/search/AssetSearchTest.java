/*
 * Exercises asset lookup and search against the shared test program. Documents are stored through
 * the MSTV spec handler from the examples/mstv-package.xml template, or inserted directly into
 * mdm_metadata. They are then found by spec identifier keys, or by expression trees passed to the
 * asset search service. Each test calls TestProgram.context() first and uses its own keys
 * (PKG03xx, rows 9900xx), because all tests share one database that is rebuilt only once per run.
 * predicate() and list() build the leaves and the AND/OR nodes of those trees.
 */
package com.sysavio.metadatamanager.search;

import static com.sysavio.metadatamanager.MetadataManagerDAOTest.field;
import static com.sysavio.metadatamanager.MetadataManagerDAOTest.packageWithTitleAndFile;
import static com.sysavio.metadatamanager.TestProgram.example;
import static com.sysavio.metadatamanager.TestProgram.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.TestProgram;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.search.oracle.ConditionBuilder;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class AssetSearchTest {

    /**
     * Makes a distinct MSTV package by rewriting the template's package, title and poster ids and
     * replacing its title and genre text. For example, key "0300" gives PKG0300, TTL0300 and
     * PST0300. Returns the id of the first asset that put reports.
     */
    private static long putMstv(String key, String title, String genre) throws Exception {
        String xml = example("mstv-package.xml").replace("PKG0001", "PKG" + key).replace("TTL0001", "TTL" + key)
                .replace("PST0001", "PST" + key).replace("<title>Heat</title>", "<title>" + title + "</title>")
                .replace("<genre>Drama</genre>", "<genre>" + genre + "</genre>");
        return SpecHandlerFactory.getInstance("MSTV").put(parse(xml)).get(0).getAsset().getId();
    }

    /**
     * Builds an MSTV identifier from the provider and asset-id paths. The provider is fixed to
     * studio.example, the provider of the stored test packages, so only the asset id varies.
     */
    private static IdentifierBase mstvKey(String assetId) throws Exception {
        IdentifierBase id = SpecHandlerFactory.getInstance("MSTV").getIdentifier();
        id.setSpecIdentifiers(Map.of("assetPackages/assetPackage/providerID", "studio.example",
                "assetPackages/assetPackage/metadata/assetID", assetId));
        return id;
    }

    @Test
    public void assetIsFoundByItsSpecKeysAndMissingOrDoubleKeysAreErrors() throws Exception {
        TestProgram.context();
        long id = putMstv("0300", "Fargo", "Crime");
        // Both lookups must reach the same stored asset, one through getAsset and one through
        // getAssetTTVId.
        assertEquals(id, mstvKey("PKG0300").getAsset().getId());
        assertEquals(id, mstvKey("PKG0300").getAssetTTVId().getId());
        try {
            mstvKey("PKG0399").getAsset();
            fail("a key that is not stored found an asset");
        } catch (SearchException expected) {
            assertTrue(expected.getMessage().startsWith("No document found"));
        }

        MetadataManagerDAO dao = TestProgram.bean("metadataManagerDAOImpl");
        // Two separate packages are saved straight through the DAO with the same provider and
        // asset id fields, so the key PKG0301 matches two documents.
        for (int i = 0; i < 2; i++) {
            Group pkg = packageWithTitleAndFile("Twice");
            pkg.addField(field("/Fields/Identifier/ProviderId", "studio.example"));
            pkg.addField(field("/Fields/Identifier/AssetId", "PKG0301"));
            dao.saveAsset(pkg);
        }
        try {
            mstvKey("PKG0301").getAssetTTVId();
            fail("a key stored twice found one asset");
        } catch (SearchException expected) {
            assertTrue(expected.getMessage().startsWith("Multiple assets found"));
        }
    }

    /**
     * Builds a leaf that compares an asset field, located by path within the named section, with a
     * single value.
     */
    private static ExpValue predicate(String field, String section, LogicalOperator operator, String value) {
        return new ExpValue(new PredicateRightValue(field, section, FieldType.ASSET, List.of(value), operator, false));
    }

    /**
     * A list with no items, such as list("OR") below, is also accepted as a node.
     */
    private static ExpList list(String operator, ExpNode... nodes) {
        ExpList list = new ExpList(operator);
        for (ExpNode node : nodes) {
            list.addItem(node);
        }
        return list;
    }

    @Test
    public void fieldQueriesFindTheMatchingDocuments() throws Exception {
        TestProgram.context();
        AssetSearchService search = TestProgram.bean("assetSearch");
        long fargo = putMstv("0310", "Fargo", "Crime");
        long brazil = putMstv("0311", "Brazil", "Satire");

        // An OR of an exact title match and a substring match on the title's genre. Fargo matches
        // the first and Brazil's "Satire" contains "atir", so both ids must appear. containsAll
        // tolerates other stored documents that also match.
        ExpNode fargoOrSatire = list("OR", predicate("/Fields/Title", "PACKAGE", LogicalOperator.EQUAL, "Fargo"),
                predicate("/Fields/Genre", "PACKAGE/TITLE", LogicalOperator.CONTAINS, "atir"));
        assertTrue(search.searchForDocId(fargoOrSatire, true, null).containsAll(List.of(fargo, brazil)));
        ExpNode fargoAndSatire = list("AND", predicate("/Fields/Title", "PACKAGE", LogicalOperator.EQUAL, "Fargo"),
                predicate("/Fields/Genre", "PACKAGE/TITLE", LogicalOperator.CONTAINS, "atir"));
        // With AND, no document has both the title Fargo and a genre containing "atir", so the
        // result is empty.
        assertTrue(search.searchForDocId(fargoAndSatire, true, null).isEmpty());

        ExpNode brazilTitle = predicate("/Fields/Title", "PACKAGE", LogicalOperator.EQUAL, "Brazil");
        ExpNode after1990 = predicate("/Fields/ReleaseDate", "PACKAGE/TITLE", LogicalOperator.GREATERTHAN, "1990-01-01");
        ExpNode before1990 = predicate("/Fields/ReleaseDate", "PACKAGE/TITLE", LogicalOperator.LESSTHAN, "1990-01-01");
        // The third argument narrows the first: Brazil keeps the template's 1995-12-15 release
        // date, so it passes the GREATERTHAN filter and fails the LESSTHAN one.
        assertEquals(List.of(brazil), List.copyOf(search.searchForDocId(brazilTitle, true, after1990)));
        assertTrue(search.searchForDocId(brazilTitle, true, before1990).isEmpty());
        // ISEMPTY and ISNULL take no value, so the plain Predicate constructor is used. The test
        // expects Brazil to have neither a Rating nor a LookupKey custom field.
        ExpNode noRating = new ExpValue(new Predicate("/Fields/Rating", "PACKAGE", FieldType.ASSET, LogicalOperator.ISEMPTY, false));
        ExpNode noCustomRating = new ExpValue(new Predicate("/Fields/CustomFields/CustomField[@name=LookupKey]/@value",
                "PACKAGE", FieldType.ASSET, LogicalOperator.ISNULL, false));
        assertEquals(List.of(brazil), List.copyOf(search.searchForDocId(brazilTitle, true, list("AND", noRating, noCustomRating))));
        ExpValue noEnglishTitle = new ExpValue(new Predicate("/Fields/Title[@lang='en']", "PACKAGE", FieldType.ASSET, LogicalOperator.ISEMPTY, false));
        // An empty OR list nested in the AND must not exclude Brazil.
        assertEquals(List.of(brazil), List.copyOf(search.searchForDocId(brazilTitle, true, list("AND", noEnglishTitle, list("OR")))));
        // The single quotes around en must appear doubled in the generated condition, as a SQL
        // string literal requires.
        assertTrue(ConditionBuilder.getCondition(noEnglishTitle.getPredicate()).contains("''en''"));

        DataSource dataSource = TestProgram.bean("dataSource");
        try (var connection = dataSource.getConnection(); var statement = connection.createStatement()) {
            // A second row is inserted whose originalDocumentId names Brazil. With true only
            // Brazil is returned; with false both rows are.
            statement.execute("insert into mdm_metadata values (990001, '<ECMFSpec documentId=\"990001\" originalDocumentId=\""
                    + brazil + "\"><Package><Fields><Title>Brazil</Title></Fields></Package></ECMFSpec>')");
        }
        assertEquals(List.of(brazil), List.copyOf(search.searchForDocId(brazilTitle, true, null)));
        assertEquals(2, search.searchForDocId(brazilTitle, false, null).size());
    }

    @Test
    public void ignoreCaseSearchesAndConditionalSelectsReadTheStoredText() throws Exception {
        TestProgram.context();
        AssetSearchService search = TestProgram.bean("assetSearch");
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestProgram.bean("dataSource"));
        // Rows written directly: 990002 has one English title, and 990003 has a French title
        // placed before its English one.
        jdbc.execute("insert into mdm_metadata values (990002, '<ECMFSpec documentId=\"990002\"><Package assetId=\"990002\"><Fields>"
                + "<Title lang=\"en\">Chinatown</Title></Fields></Package></ECMFSpec>')");
        jdbc.execute("insert into mdm_metadata values (990003, '<ECMFSpec documentId=\"990003\"><Package assetId=\"990003\"><Fields>"
                + "<Title lang=\"fr\">Chinatown (fr)</Title><Title lang=\"en\">Chinatown</Title></Fields></Package></ECMFSpec>')");
        // Each value differs from the stored text only in case, so each predicate can match only
        // after setIgnoreCase(true). EN against lang="en" covers an attribute path.
        for (ExpValue node : List.of(predicate("/Fields/Title", "PACKAGE", LogicalOperator.EQUAL, "CHINATOWN"),
                predicate("/Fields/Title/@lang", "PACKAGE", LogicalOperator.EQUAL, "EN"),
                predicate("/Fields/Title", "PACKAGE", LogicalOperator.CONTAINS, "TOWN"))) {
            node.getPredicate().setIgnoreCase(true);
            assertTrue(search.searchForDocId(node, true, null).contains(990002L));
        }

        QueryBuilderFactory queries = TestProgram.bean("queryBuilderFactory");
        // Builds the select SQL directly: one column for the English title, filtered to document
        // 990003, whose first Title is French. The [@lang='en'] condition must pick Chinatown,
        // which is read from column mdm_col0.
        String englishTitle = queries.getAssetSearchQueryBuilder().buildQuery(null,
                List.of(new SearchColumn("/Fields/Title[@lang='en']", "PACKAGE")), false,
                predicate("/@documentId", "ECMFSpec", LogicalOperator.EQUAL, "990003"));
        assertEquals("Chinatown", jdbc.queryForObject(englishTitle, (row, i) -> row.getString("mdm_col0")));
    }

    @Test
    public void todayConditionsTakeTheWholeDay() throws Exception {
        TestProgram.context();
        AssetSearchService search = TestProgram.bean("assetSearch");
        // replace("0001", "0330") rewrites every occurrence in the template, so all of its keys
        // are unique to this test. The release date becomes noon today.
        String xml = example("mstv-package.xml").replace("0001", "0330").replace("<title>Heat</title>", "<title>Today</title>")
                .replace("1995-12-15T00:00:00", LocalDate.now() + "T12:00:00");
        long id = SpecHandlerFactory.getInstance("MSTV").put(parse(xml)).get(0).getAsset().getId();
        ExpNode title = predicate("/Fields/Title", "PACKAGE", LogicalOperator.EQUAL, "Today");
        // EQUALTOTODAY takes no value, and NOTGREATERTHANTODAY is given "0" through the value
        // list. Both must match a noon timestamp, so the condition has to cover the whole day and
        // not just midnight.
        ExpNode today = new ExpValue(new Predicate("/Fields/ReleaseDate", "PACKAGE/TITLE", FieldType.ASSET,
                LogicalOperator.EQUALTOTODAY, false));
        ExpNode notAfterToday = predicate("/Fields/ReleaseDate", "PACKAGE/TITLE", LogicalOperator.NOTGREATERTHANTODAY, "0");
        assertEquals(List.of(id), List.copyOf(search.searchForDocId(title, true, today)));
        assertEquals(List.of(id), List.copyOf(search.searchForDocId(title, true, notAfterToday)));
    }

    @Test
    public void fieldValuesAreReadFromTheLatestDocumentAndFromARevision() throws Exception {
        TestProgram.context();
        AssetSearchService search = TestProgram.bean("assetSearch");
        // The second put with the same key revises the first document, so id names both revisions.
        // getFieldValues reads the latest genre (Crime), and getFieldValuesFromForRevision reads
        // the earlier one (Drama).
        long id = putMstv("0320", "Heat", "Drama");
        putMstv("0320", "Heat", "Crime");
        String genre = "/ECMFSpec/Package/Title/Fields/Genre/text()";
        assertEquals(List.of("Crime"), search.getFieldValues(genre, id));
        assertEquals(List.of("Drama"), search.getFieldValuesFromForRevision(genre, id));
    }
}

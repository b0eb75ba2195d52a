/*
 * Each test sends requests through TestProgram.get, naming the action in a "method" parameter
 * followed by name/value pairs, and checks either the text reply or the exception thrown. Example
 * XML is written to a temporary file under target, with its keys rewritten to a number unique to
 * the test so that tests sharing the database do not collide. The id parsed from a save reply then
 * drives the later get, version, rollback and delete requests. Some tests also read the database
 * through the dataSource bean, or check that no transaction is left open after a failed request.
 */
package com.sysavio.metadatamanager.web;

import static com.sysavio.metadatamanager.TestProgram.example;
import static com.sysavio.metadatamanager.TestProgram.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.TestProgram;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class MethodInvocationServletTest {

    /**
     * A file inside the install folder with the example, its keys made unique by the given number
     * and the replacements made.
     */
    private static String file(String example, String key, String... replacements) throws Exception {
        // Rewrites each of PKG, TTL, PST and MOV followed by 000 and one digit; for example, with
        // key "0400", "PKG0003" becomes "PKG0400".
        String xml = example(example).replaceAll("(PKG|TTL|PST|MOV)000\\d", "$1" + key);
        // Replacements are read in pairs, find text then its replacement, so an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        // The file is created under target so that it is accepted; the refusal test writes to the
        // default temp folder instead.
        File file = File.createTempFile("mdm", ".xml", new File("target"));
        file.deleteOnExit();
        Files.writeString(file.toPath(), xml);
        return file.getPath();
    }

    private static String text(String... parameters) throws Exception {
        return get(parameters).getContentAsString();
    }

    /**
     * Fails the test, showing the reply, unless it starts with the expected prefix, then returns
     * the id that follows it.
     */
    private static String save(String spec, String filePath) throws Exception {
        String answer = text("method", "save", "spec", spec, "filePath", filePath);
        assertTrue(answer, answer.startsWith("Saved asset with ttv id: "));
        return answer.substring("Saved asset with ttv id: ".length()).trim();
    }

    @Test
    public void initRegistersAllSpecs() throws Exception {
        TestProgram.context();
        // containsAll lets the factory hold more handlers than these four.
        assertTrue(SpecHandlerFactory.getHandlers().keySet().containsAll(Set.of("TTV", "MSTV", "MSTV2", "CL1_1")));
    }

    @Test
    public void savedDocumentIsReadRevisedRolledBackAndDeleted() throws Exception {
        String id = save("MSTV", file("mstv-package.xml", "0400"));
        // A second save with the same keys, with Drama replaced by Crime, must land on the same id
        // as version 2.
        assertEquals(id, save("MSTV", file("mstv-package.xml", "0400", "Drama", "Crime")));
        // Versions are listed newest first.
        assertEquals("Version: 2\nVersion: 1\n", text("method", "getVersions", "id", id));
        assertTrue(text("method", "get", "id", id).contains("<Genre>Crime</Genre>"));
        assertTrue(text("method", "get", "id", id, "version", "1").contains("<Genre>Drama</Genre>"));

        // Rolling back to version 1 returns that content and adds it as version 3 rather than
        // dropping version 2.
        assertTrue(text("method", "rollback", "id", id, "version", "1").contains("<Genre>Drama</Genre>"));
        assertTrue(text("method", "getVersions", "id", id).startsWith("Version: 3\n"));
        // checkGetVersion reports through System.out, so that output is captured here and restored
        // in finally even if the request throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            get("method", "checkGetVersion", "id", id, "version", "2");
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(), printed.toString().contains("Asset Version == 2"));

        assertEquals("Succesfully deleted asset with TTV id: " + id + "\n", text("method", "delete", "id", id));
        // A non-numeric id is reported in the reply text instead of being thrown.
        assertTrue(text("method", "get", "id", "abc").contains("NumberFormatException"));
    }

    @Test
    public void documentsAreSearchedAndDeletedBySpecKeysAndTtvIds() throws Exception {
        save("CL1_1", file("cl1_1-package.xml", "0401"));
        // Kept as one array so the same search can be repeated after deleteAsset to show that the
        // asset is gone.
        String[] search = {"method", "search", "spec", "CL1_1", "providerId", "studio.example", "assetId", "PKG0401"};
        assertTrue(text(search).contains("<App_Data App=\"MOD\" Name=\"Title\" Value=\"Ronin\"/>"));
        assertEquals("Deleted asset with providerId=studio.example assetId=PKG0401 in CL1_1 spec.\n",
                text("method", "deleteAsset", "spec", "CL1_1", "providerId", "studio.example", "assetId", "PKG0401"));
        assertTrue(text(search).contains("SearchException"));

        String ttv = save("TTV", file("ttv-package.xml", "0402"));
        assertTrue(text("method", "get", "id", ttv).contains("Captain Corelli"));
        // The reply names only the saved id, although 999999 was also passed.
        assertEquals("Deleted assets with id: " + ttv + "\n", text("method", "deleteAll", "ids", ttv + ",999999"));
    }

    @Test
    public void documentIsValidatedWithMessagesInTheGivenLocale() throws Exception {
        String valid = file("mstv-package.xml", "0403");
        assertEquals("Validation Results: \nNo errors in validation\n",
                text("method", "validate", "spec", "MSTV", "filePath", valid, "locale", "en"));
        // Replacing the release date with "soon" makes that field invalid, and the locale "fr,FR"
        // selects the French message.
        String invalid = file("mstv-package.xml", "0403", "1995-12-15T00:00:00", "soon");
        assertTrue(text("method", "validate", "spec", "MSTV", "filePath", invalid, "locale", "fr,FR")
                .contains("MDM-02:Le champ releaseDate contient soon, qui n'est pas une date."));
    }

    @Test
    public void draftsMergesAndAddedFilesAreSavedAsRevisions() throws Exception {
        String mstv = file("mstv-package.xml", "0404");
        String draft = text("method", "saveDraft", "spec", "MSTV", "filePath", mstv);
        assertTrue(draft, draft.startsWith("Saved (draft) asset with ttv id: "));
        String id = draft.substring("Saved (draft) asset with ttv id: ".length()).trim();
        get("method", "checkPMM", "spec", "MSTV", "filePath", mstv);
        assertEquals("Version: 2\nVersion: 1\n", text("method", "getVersions", "id", id));
        assertTrue(text("method", "get", "id", id).contains("video.3gp</Uri>"));

        String ttv = save("TTV", file("ttv-package.xml", "0404"));
        get("method", "addFile");
        assertEquals("Version: 2\nVersion: 1\n", text("method", "getVersions", "id", ttv));
        String withFile = text("method", "get", "id", ttv);
        // Cuts out the Title element so that both Uris are checked inside it rather than anywhere
        // in the document.
        String title = withFile.substring(withFile.indexOf("<Title assetId"), withFile.indexOf("</Fields></Title>"));
        assertTrue(withFile, title.contains("video.3gp</Uri>") && title.contains("<Uri>Mandolin.mpg</Uri>"));
        text("method", "delete", "id", ttv);
    }

    @Test
    public void filesOutsideTheInstallFolderAreRefused() throws Exception {
        File outside = File.createTempFile("mdm", ".xml");
        outside.deleteOnExit();
        Files.writeString(outside.toPath(), example("mstv-package.xml"));
        // Every action that reads a file path must refuse the outside file with the same message.
        for (String method : new String[] {"save", "validate", "saveDraft", "checkPMM"}) {
            IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                    () -> get("method", method, "spec", "MSTV", "filePath", outside.getPath(), "locale", "en"));
            assertTrue(refused.getMessage().startsWith("The file " + outside.getPath() + " is not inside "));
        }
    }

    @Test
    public void failedRequestsLeaveNoTransactionOpen() throws Exception {
        // The unknown spec NONE makes saveDraft throw NullPointerException.
        assertThrows(NullPointerException.class,
                () -> get("method", "saveDraft", "spec", "NONE", "filePath", file("mstv-package.xml", "0405")));
        assertFalse(TransactionSynchronizationManager.isActualTransactionActive());
        assertTrue(text("method", "checkGetVersion", "id", "999999", "version", "1").contains("SearchException"));
        assertFalse(TransactionSynchronizationManager.isActualTransactionActive());
    }

    @Test
    public void checkTransactionSavesTwiceThenRollsBackBoth() throws Exception {
        // Queries the same data source directly, outside the servlet's transactions.
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) TestProgram.bean("dataSource"));
        String count = "select count(*) from mdm_metadata";
        String lastId = "select last_value from mdm_asset_seq";
        long before = jdbc.queryForObject(count, Long.class);
        long idsBefore = jdbc.queryForObject(lastId, Long.class);
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> get("method", "checkTransaction"));
        assertEquals("Simply throwing an exception.", thrown.getMessage());
        // The sequence advancing by two shows that two inserts ran, since sequence values are not
        // returned on rollback.
        assertEquals(idsBefore + 2, (long) jdbc.queryForObject(lastId, Long.class));
        // An unchanged row count shows that both inserts were rolled back.
        assertEquals(before, (long) jdbc.queryForObject(count, Long.class));
    }
}

/*
 * Tests the store for named rule sets and for custom field groups against the beans and database
 * that TestProgram provides. A rule set is saved, replaced whole under the same name and then
 * deleted, and a second delete must not throw. A custom field group is saved and read back both as
 * a list and keyed by asset path. Then one of its fields is deleted, then the whole group, and
 * saving the deleted group again must throw. Imported fields are saved last. The size assertions
 * expect the store to start empty.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.specimpl.cl1_1.CL1_1RuleManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class RuleAndCustomFieldStoreTest {

    @Test
    public void ruleSetsAreSavedReadListedReplacedAndDeleted() throws Exception {
        CL1_1RuleManager rules = new CL1_1RuleManager();
        rules.setRuleManagerDAO(TestProgram.bean("ruleManagerDAOImpl"));

        rules.saveRuleSet("strict", Map.of("/Fields/Title", true, "/Fields/Genre", false));
        assertEquals(Map.of("/Fields/Title", true, "/Fields/Genre", false), rules.getRuleSet("strict"));
        assertEquals(List.of("strict"), rules.getAllRuleSets());

        // A second save under the same name replaces the map: Title and Genre are gone, and the
        // name is still listed once.
        rules.saveRuleSet("strict", Map.of("/Fields/Rating", true));
        assertEquals(Map.of("/Fields/Rating", true), rules.getRuleSet("strict"));
        assertEquals(List.of("strict"), rules.getAllRuleSets());

        rules.deleteRuleSet("strict");
        assertTrue(rules.getAllRuleSets().isEmpty());
        // A deleted set reads back as an empty map, not null, and deleting it again must complete
        // without an exception.
        assertTrue(rules.getRuleSet("strict").isEmpty());
        rules.deleteRuleSet("strict");
    }

    private static CustomField customField(String name, String dataType) {
        CustomField field = new CustomField();
        field.setName(name);
        field.setDisplayName(name);
        field.setDataType(dataType);
        return field;
    }

    @Test
    public void customFieldGroupsAreSavedReadAndDeleted() throws Exception {
        ICustomFieldPersistenceService service = TestProgram.bean("customFieldPersistenceService");
        CustomFieldGroup group = new CustomFieldGroup();
        group.setName("poster");
        group.setDisplayName("Poster extras");
        group.setAssetPath("PACKAGE/POSTER");
        group.setCustomFieldList(new ArrayList<>(List.of(customField("Artist", "String"), customField("Width", "Integer"))));
        service.saveGroups(List.of(group));

        List<CustomFieldGroup> groups = service.getAllGroups();
        assertEquals(1, groups.size());
        CustomFieldGroup stored = groups.get(0);
        assertEquals(2, stored.getCustomFieldList().size());
        // The per-asset map is keyed by the asset path set on the group, and its first entry must
        // be the same stored group.
        assertEquals(List.of(stored.getId()), List.of(service.getAllGroupsPerAsset().get("PACKAGE/POSTER").get(0).getId()));
        assertTrue(service.validField("Artist", "Artist", "PACKAGE/POSTER", "Poster extras"));
        // Two fields whose names differ only in case collapse to one set entry, so CustomField
        // equality and hashing treat those names as equal.
        assertEquals(1, new HashSet<>(List.of(customField("Artist", "String"), customField("ARTIST", "String"))).size());

        service.deleteCustomField(stored.getCustomFieldList().get(0));
        assertEquals(1, service.getAllGroups().get(0).getCustomFieldList().size());

        service.deleteCustomFieldGroup(stored);
        assertTrue(service.getAllGroups().isEmpty());
        // A group that was already deleted still carries its id, and saving it again must fail
        // with a RuntimeException.
        assertThrows(RuntimeException.class, () -> service.saveGroups(List.of(stored)));

        CustomFieldGroup imported = new CustomFieldGroup();
        imported.setDisplayName("Imported");
        imported.setAssetPath("PACKAGE/TITLE");
        CustomField field = customField("Studio", "String");
        // Each imported field is linked back to its group before the list is saved.
        field.setGroup(imported);
        imported.setCustomFieldList(new ArrayList<>(List.of(field)));
        // The test expects 0 from this call, and the imported field then becomes the first field
        // of the only stored group.
        assertEquals(0, service.saveImportedCustomFields(List.of(imported)));
        assertEquals("Studio", service.getAllGroups().get(0).getCustomFieldList().get(0).getName());
    }
}

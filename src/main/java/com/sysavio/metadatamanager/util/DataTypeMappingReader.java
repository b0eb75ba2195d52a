package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java.plugin.PluginManager;

/**
 * This class parses the field mapping file and maps each TTV xpath to its
 * data type and to its data type extension (such as "nonnegative").
 * The mapping file is read only once, when the singleton instance is created;
 * the data types of custom fields can be refreshed afterwards.
 */
public class DataTypeMappingReader {

    private static final String NON_NEGATIVE = "nonnegative";
    /**
     * Built once by the first getInstance call. The file and plugin manager passed to later calls
     * are ignored.
     */
    private static DataTypeMappingReader instance = null;

    /**
     * Constructor for DataTypeMappingReader
     *
     * @param dataTypeMappingFile
     * @param pm
     */
    protected DataTypeMappingReader(String dataTypeMappingFile, PluginManager pm) {
        // The same file is parsed twice: once for the data types and once for the type extensions.
        dataTypeXpathMap = MappingFileParser.readFieldMapping(dataTypeMappingFile);
        dataTypeExtXpathMap = MappingFileParser.readFieldExtMapping(dataTypeMappingFile);
    }

    /**
     * Gets the singleton instance.
     *
     * @return the singleton instance
     */
    public static DataTypeMappingReader getInstance() {
        return getInstance(null, null);
    }

    /**
     * Gets the singleton instance.
     *
     * @param pm the plugin manager
     * @return the singleton instance
     */
    public static DataTypeMappingReader getInstance(PluginManager pm) {
        return getInstance(null, pm);
    }

    /**
     * Gets the singleton instance.
     *
     * @param dataTypeMappingFile the path to the data type mapping file
     * @param pm the plugin manager
     * @return the singleton instance
     */
    public static synchronized DataTypeMappingReader getInstance(String dataTypeMappingFile, PluginManager pm) {
        // Synchronized so only one instance is ever built. A null file name means
        // "DatatypeMapping.dat", and only on the first call.
        if (instance == null) {
            if (dataTypeMappingFile == null) {
                dataTypeMappingFile = "DatatypeMapping.dat";
            }
            instance = new DataTypeMappingReader(dataTypeMappingFile, pm);
        }
        return instance;
    }

    /**
     * Determines the data type for the TTV xpath
     *
     * @param ttvXPath
     *            TTV xpath for which data type needs to be determined
     * @return the data type String, or null if unknown
     */
    public String determineDataType(String ttvXPath) {
        String type = null;
        // Entries from the mapping file, and custom fields added by refreshCustomFieldDataTypeMap,
        // win over the four fixed extra fields.
        if (dataTypeXpathMap.containsKey(ttvXPath)) {
            type = dataTypeXpathMap.get(ttvXPath);
        } else {
            // The map is rebuilt on every miss. An xpath found in neither map yields null.
            Map<String, String> customFieldsDataTypeXpathMap = getCustomFieldsExtraDatatypeMap();
            if (customFieldsDataTypeXpathMap.containsKey(ttvXPath)) {
                type = customFieldsDataTypeXpathMap.get(ttvXPath);
            }
        }
        return type;
    }

    /**
     * These fields are not in the dat files, so they are added manually instead
     * of loading from dat files.
     * @return the data types of the extra custom fields by xpath
     */
    private static Map<String, String> getCustomFieldsExtraDatatypeMap() {
        Map<String, String> customFieldsDataTypeXpathMap = new HashMap<String, String>();
        customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=LookupKey]/@value", "string");
        customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=MaterialId]/@value", "string");
        customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value", "string");
        customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value", "string");
        return customFieldsDataTypeXpathMap;
    }

    /**
     * Method to determine whether a TTV metadata field is a non-negative integer
     * @param ttvXPath the TTV metadata field
     * @return true if the field is marked as non-negative
     */
    public boolean isNonNegative(String ttvXPath) {
        boolean isNonNegative = false;
        // The containsKey guard keeps ext non-null. ConcurrentHashMap never stores null values.
        // The comparison is case-sensitive.
        if (dataTypeExtXpathMap.containsKey(ttvXPath)) {
            String ext = dataTypeExtXpathMap.get(ttvXPath);
            if (ext.equals(NON_NEGATIVE)) {
                isNonNegative = true;
            }
        }
        return isNonNegative;
    }

    /**
     * Used to determine if a field node has children nodes.
     *
     * @param ttvXPath
     *            The full xpath to the node.
     * @return true if at least one child nodes exist, otherwise false.
     */
    public boolean hasChildren(String ttvXPath) {
        // The trailing slash keeps "/Fields/Title" from matching "/Fields/TitleBrief/...". Only
        // the mapping file and refreshed custom fields count, not the fixed extra fields.
        String prefix = ttvXPath + "/";
        for (String key : dataTypeXpathMap.keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * It refreshes the data type of custom fields
     */
    public void refreshCustomFieldDataTypeMap(List<CustomFieldGroup> grps) {
        // Null keeps the current custom field types. An empty list removes them all.
        if (grps == null) {
            return;
        }
        // Removal and re-adding are not one atomic step. A concurrent determineDataType can see no
        // custom field entries in between.
        Iterator<String> it = dataTypeXpathMap.keySet().iterator();
        while (it.hasNext()) {
            String xpath = it.next();
            // This also drops any /Fields/CustomFields entries that came from the mapping file.
            if (xpath.startsWith("/Fields/CustomFields")) {
                it.remove();
            }
        }

        for (CustomFieldGroup g : grps) {
            List<CustomField> cflds = g.getCustomFieldList();
            if (cflds == null) {
                continue;
            }
            for (CustomField cfld : cflds) {
                String cfName = cfld.getName();
                String dataType = cfld.getDataType();
                // For example, name "Rating" with type "String" maps
                // "/Fields/CustomFields/CustomField[@name=Rating]/@value" to "string". With
                // duplicate names, the last one wins. A null data type throws.
                dataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=" + cfName + "]/@value", dataType.toLowerCase());
            }
        }
    }

    /**
     * Cache of data types for every XPath in the mapping file.
     */
    ConcurrentHashMap<String, String> dataTypeXpathMap;

    /**
     * Cache of data type extensions (such as non-negative) for every XPath in the mapping file.
     */
    ConcurrentHashMap<String, String> dataTypeExtXpathMap;
}

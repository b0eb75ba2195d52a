/*
 * Rewrites a custom-field XPath by replacing its @value step with the element name for the field's
 * data type and quoting the field name, throwing when the path prefix or the data type is not
 * recognised.
 */
package com.sysavio.metadatamanager.util;

/**
 * This class converts the XPath representation of Custom Fields to the
 * XPath of the element holding the value for the field's data type. 
 *
 */
public class CustomFieldXPathConverter {

    private CustomFieldXPathConverter() {
        
    }
    
    public static String getActualXpath(String fldXpath) {
        String actualXPath;
        
        if (fldXpath.startsWith("/Fields/CustomFields/CustomField")) {
            // The data type is looked up by the full field XPath; a null result leads to the
            // exception below.
            String dataType = DataTypeMappingReader.getInstance().determineDataType(fldXpath);

            if (dataType != null) {
                if (dataType.equals("integer")) {
                    // replaceAll takes a regex, but "@value" has no special characters, so each
                    // literal occurrence is replaced.
                    actualXPath = fldXpath.replaceAll("@value", "IntegerValue");
                } else if (dataType.equals("float")) {
                    actualXPath = fldXpath.replaceAll("@value", "FloatValue");
                } else if (dataType.equals("date")) {
                    actualXPath = fldXpath.replaceAll("@value", "DatetimeValue");
                } else if (dataType.equals("time")) {
                    actualXPath = fldXpath.replaceAll("@value", "TimeValue");
                } else if (dataType.equals("boolean")) {
                    actualXPath = fldXpath.replaceAll("@value", "BooleanValue");
                } else {
                    // Any other data type reads from the plain Value element.
                    actualXPath = fldXpath.replaceAll("@value", "Value");
                }
                // quote the custom field name
                String[] parts = actualXPath.split("=");
                if (parts.length > 1) {
                    String[] subParts = parts[1].split("]");
                    // Quoting is skipped when nothing follows the ']', since split drops the
                    // trailing empty string.
                    if (subParts.length > 1) {
                        String cfName = subParts[0];
                        actualXPath = parts[0] + "=\"" + cfName + "\"]" + subParts[1];
                    }
                }                
            } else {

                throw new RuntimeException("Datatype not found for custom field:" + fldXpath);
            }
        } else {
            throw new RuntimeException("Invalid xpath for custom field:" + fldXpath);
        }

        return actualXPath;
    }
    
}

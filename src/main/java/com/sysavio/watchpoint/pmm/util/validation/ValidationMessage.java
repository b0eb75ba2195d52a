/*
 * Holds a message code plus an ordered list of string properties, copied into the object's own
 * list at construction. The one-argument constructor passes null, which leaves an empty list
 * rather than null, so getProperty and toString never deal with a missing list.
 */
package com.sysavio.watchpoint.pmm.util.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a validation message with a code and optional properties.
 */
public class ValidationMessage {

    private String                  code;
    private List<String>            properties;
    
    public ValidationMessage(String messageCode) {
        this(messageCode, null);
    }
    
    public ValidationMessage(String messageCode, List<String> messageProperties) {
        properties = new ArrayList<String>();
        
        code = messageCode;
        if (messageProperties != null) {
            properties.addAll(messageProperties);
        }
    }
    
    public String getCode() {
        return code;
    }
    
    public List<String> getProperties() {
        return properties;
    }
    
    public String getProperty(int index) {
        // An out-of-range index returns null instead of throwing. For example, index 2 on a
        // two-property list returns null.
        if ((index >= 0) && (index < properties.size())) {
            return properties.get(index);
        }
        return null;
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ValidationMessage[");
        builder.append(code);
        builder.append(" : ");
        builder.append(properties.toString());
        builder.append("]");
        return builder.toString();
    }
}

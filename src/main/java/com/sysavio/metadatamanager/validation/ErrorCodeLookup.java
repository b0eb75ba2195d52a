/*
 * Turns a ValidationError into a localized message: its error code picks a pattern from the
 * ErrorMessages bundle for the given locale, and its fields and info fill the pattern's
 * placeholders.
 */
package com.sysavio.metadatamanager.validation;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorCodeLookup {

    private static final String RESOURCE_NAME = "com.sysavio.metadatamanager.validation.resources.ErrorMessages";

    private ErrorCodeLookup(){};

    public static String lookup(ValidationError err, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_NAME, locale);

        // An error code that is not in the bundle makes getString throw MissingResourceException.
        String message = bundle.getString(err.getErrorCode());

        // Fields take {0} onward and info follows them, so with two fields and one info value, {2}
        // gets the info value.
        Object[] args = new Object[err.getErrorFields().size()+err.getErrorInfo().size()];

        for(int i=0; i<err.getErrorFields().size(); i++){
            args[i]=err.getErrorFields().get(i);
        }

        for(int i=0, j=err.getErrorFields().size(); i<err.getErrorInfo().size();i++,j++) {
            args[j] = err.getErrorInfo().get(i);
        }

        return MessageFormat.format(message, args);
    }
}

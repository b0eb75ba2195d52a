package com.sysavio.metadatamanager.validation;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorCodeLookup {

  private static String RESOURCE_NAME =
      "com.sysavio.metadatamanager.validation.resources.ErrorMessages";

  /**
   * Returns the error message from an error code.
   * 
   * @param error the error to look up
   * @param locale the locale to use
   * @return the error message.
   * @throws {@link java.util.MissingResourceException}
   */
  public static String lookup(ValidationError error, Locale locale) {
    ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_NAME, locale);
    String message = bundle.getString(error.getErrorCode());

    // Fields fill the first placeholders and info the rest: with fields [a, b] and info [c],
    // {0}=a, {1}=b, {2}=c.
    Object[] args = new Object[error.getErrorFields().size() + error.getErrorInfo().size()];
    int i = 0;
    int j = error.getErrorFields().size();

    // Used to fill in all variable values to the message strings in the resource file.
    for (i = 0; i < error.getErrorFields().size(); i++) {
      args[i] = error.getErrorFields().get(i);
    }
    // j starts after the last field, so info entries never overwrite field entries.
    for (i = 0, j = error.getErrorFields().size(); i < error.getErrorInfo().size(); i++, j++) {
      args[j] = error.getErrorInfo().get(i);
    }
    
    return MessageFormat.format(message, args);
  }

}

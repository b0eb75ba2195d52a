/*
 * Holds one validation result: an error code, the location where it was found, and lists of field
 * names and extra info that fill the message pattern. getMessage and toString pass the object to
 * ErrorCodeLookup, so the code must exist in the message bundle.
 */
package com.sysavio.metadatamanager.validation;

import java.util.List;
import java.util.Locale;

public class ValidationError {

    private String errorCode;

    private String errorLocation;

    private List<String> errorFields;

    private List<String> errorInfo;

    /**
     * Code and location are trimmed, so neither may be null; the lists are kept as passed, not
     * copied.
     */
    public ValidationError(String code, String location, List<String> fields, List<String> info) {
        this.errorCode = code.trim();
        this.errorLocation = location.trim();
        this.errorFields = fields;
        this.errorInfo = info;
    }

    public List<String> getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(List<String> errorInfo) {
        this.errorInfo = errorInfo;
    }

    public List<String> getErrorFields() {
        return errorFields;
    }

    public void setErrorFields(List<String> errorFields) {
        this.errorFields = errorFields;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorLocation() {
        return this.errorLocation;
    }

    public String getMessage(Locale locale) {
        return ErrorCodeLookup.lookup(this, locale);
    }

    /**
     * Always formats the message in US English, so it throws whatever the lookup throws, such as
     * for a code that the bundle lacks.
     */
    public String toString() {
        return getErrorCode() + "-" + getErrorLocation() + "/" + getErrorFields() +" message= "+getMessage(new Locale("en", "US"));
    }

}

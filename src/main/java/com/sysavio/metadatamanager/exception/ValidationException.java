/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package com.sysavio.metadatamanager.exception;

public class ValidationException extends Exception {

    private static final long serialVersionUID = 2071098690915426394L;
}

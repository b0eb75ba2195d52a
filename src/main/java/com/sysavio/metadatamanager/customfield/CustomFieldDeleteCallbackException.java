/*
 * Checked exception for failures in custom field delete callbacks; its constructors accept
 * nothing, a cause, a message, or both, and pass them straight to Exception.
 */
package com.sysavio.metadatamanager.customfield;

public class CustomFieldDeleteCallbackException extends Exception {
	private static final long serialVersionUID = 1L;

	public CustomFieldDeleteCallbackException() {
		super();
	}
	
	public CustomFieldDeleteCallbackException(Exception cause) {
		super(cause);
	}
	
	public CustomFieldDeleteCallbackException(String string) {
		super(string);
	}

	public CustomFieldDeleteCallbackException(String string, Exception cause) {
		super(string, cause);
	}
}

/*
 * Checked exception carrying a message and its cause, so callers must catch or declare it.
 */
package com.sysavio.metadatamanager.exception;

public class TranslationException extends Exception {

	private static final long serialVersionUID = -3033217644922442790L;

	public TranslationException(String string, Throwable t) {
		super(string, t);
	}

}

/*
 * Unchecked exception for search validation failures, built either from a message or by wrapping
 * another exception.
 */
package com.sysavio.metadatamanager.exception;

public class SearchValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SearchValidationException(String s) {
		super(s);
	}

	public SearchValidationException(Exception e) {
		super(e);
	}
}

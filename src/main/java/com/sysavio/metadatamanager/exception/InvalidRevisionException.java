package com.sysavio.metadatamanager.exception;

/**
 * Checked, thrown when a revision that was asked for does not exist.
 */
public class InvalidRevisionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRevisionException(String message) {
		super(message);
	}

	public InvalidRevisionException(String message, Throwable t) {
		super(message, t);
	}

}

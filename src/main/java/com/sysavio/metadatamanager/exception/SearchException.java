package com.sysavio.metadatamanager.exception;

/**
 * Checked, thrown when a search finds no asset, more than one, or cannot run.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}

	public SearchException(String message, Throwable t) {
		super(message, t);
	}

}

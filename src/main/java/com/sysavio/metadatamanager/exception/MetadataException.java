package com.sysavio.metadatamanager.exception;

/**
 * Checked, thrown when a metadata operation fails.
 */
public class MetadataException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetadataException(String message) {
		super(message);
	}

	public MetadataException(String message, Throwable t) {
		super(message, t);
	}

}

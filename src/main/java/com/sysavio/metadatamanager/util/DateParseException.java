package com.sysavio.metadatamanager.util;

/**
 * Checked, thrown when a string cannot be parsed to a date.
 */
public class DateParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DateParseException(String message) {
		super(message);
	}

}

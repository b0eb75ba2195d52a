/*
 * Signals a content class validation failure; as a ContentClassPersistenceException subclass,
 * handlers catching persistence errors also catch it.
 */
package com.sysavio.content.contentclass.service;

public class ContentClassValidationException extends ContentClassPersistenceException {

	/**
	 * Each constructor only forwards its arguments to the superclass constructor.
	 */
	public ContentClassValidationException(String message, Throwable cause) {
		super(message, cause);
	}
	public ContentClassValidationException(String message) {
		super(message);
	}
	public ContentClassValidationException(Throwable cause) {
		super(cause);
	}
}

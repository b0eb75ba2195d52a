package com.sysavio.metadatamanager.validation;

import java.util.List;
import java.util.Locale;

public class ValidationError {
	private String errorCode;
	private String errorLocation;
	private List<String> errorFields;
	private List<String> errorInfo;
	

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
		return errorCode;
	}

	public String getErrorLocation() {
		return errorLocation;
	}

	/**
	 * Code and location are trimmed, so neither may be null. Fields and info are kept as passed,
	 * and ErrorCodeLookup reads their sizes, so they must not be null either.
	 */
	public ValidationError(String errorCode, String location, List<String> fields, List<String> info) {
		this.errorCode = errorCode.trim();
		this.errorLocation = location.trim();
		this.errorFields = fields;
		this.errorInfo = info;
	}

	public String getMessage(Locale locale) {
		return ErrorCodeLookup.lookup(this, locale);
	}
	
	@Override
	public String toString() {
		// Always formats in en_US, so this throws MissingResourceException when the code has no
		// entry in the bundle.
		return this.getErrorCode() + "-" + this.getErrorLocation() + "/" + this.getErrorFields()
				+ " message= " + this.getMessage(new Locale("en", "US"));
	}
}

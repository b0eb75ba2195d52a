/*
 * Holds error code constants for title document actions; the private constructor prevents
 * instantiation.
 */
package com.sysavio.watchpoint.pmm.title;

public final class TitleDocumentActionErrorCodes {

	public static final String TRANSLATION_ERROR = "TDM-001";

	private TitleDocumentActionErrorCodes() {
	}

}

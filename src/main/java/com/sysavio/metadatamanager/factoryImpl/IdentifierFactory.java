package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * Creates TTV identifiers.
 */
public class IdentifierFactory {

	private IdentifierFactory() {
	}

	/**
	 * An identifier with no id yet (id 0, not valid).
	 */
	public static TTVId getTTVIdentifier() {
		return new TTVId();
	}

	public static TTVId getTTVIdentifier(long id) {
		return new TTVId(id);
	}
}

/*
 * Returns a new random UUID as its 36-character hyphenated string.
 */
package com.sysavio.metadatamanager.customfield;

import java.util.UUID;

public class IDGenerator {
	public static String createId() {		
		UUID uuid = UUID.randomUUID();
		String newId = uuid.toString();
		
		return newId;
	}
}

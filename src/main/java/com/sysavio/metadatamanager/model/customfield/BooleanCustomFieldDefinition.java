/*
 * Subtype of CustomFieldDefinition adding no state; only its class distinguishes it.
 */
package com.sysavio.metadatamanager.model.customfield;

public class BooleanCustomFieldDefinition extends CustomFieldDefinition {

	private static final long serialVersionUID = 3769604307740039707L;

	public BooleanCustomFieldDefinition() {
		
	}
}

/*
 * Adds nothing to CustomFieldDefinition; the subclass type itself carries the meaning.
 */
package com.sysavio.metadatamanager.model.customfield;

public class NumericCustomFieldDefinition extends CustomFieldDefinition {

	public NumericCustomFieldDefinition() {
		
	}
}

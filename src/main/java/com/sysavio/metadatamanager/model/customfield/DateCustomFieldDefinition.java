/*
 * Adds nothing to CustomFieldDefinition; the subclass type itself carries the meaning.
 */
package com.sysavio.metadatamanager.model.customfield;

public class DateCustomFieldDefinition extends CustomFieldDefinition {

	public DateCustomFieldDefinition() {
		
	}
}

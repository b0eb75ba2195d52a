package com.sysavio.metadatamanager.enums;

/**
 * The kinds of custom field, stored by id in CustomField.fieldType: a free value or a value chosen
 * from options.
 */
public enum CustomFieldOptionsEnum {
	FREE_TEXT, OPTIONS;

	/**
	 * The kind with the given id, or null for an unknown id.
	 */
	public static CustomFieldOptionsEnum fromId(int id) {
		CustomFieldOptionsEnum[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}
}

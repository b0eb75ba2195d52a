/*
 * Supported database kinds, each paired with a display name string.
 */
package com.sysavio.metadatamanager.util;

public enum DBTypeEnum {
	
	ORACLE("Oracle"),
	POSTGRESQL("PostgreSQL");
	
	private String type;

	private DBTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type; 
	}
}

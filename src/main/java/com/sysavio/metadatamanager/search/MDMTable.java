/*
 * Maps each kind of metadata storage to its table: master documents, site copies and saved
 * revisions.
 */
package com.sysavio.metadatamanager.search;

public enum MDMTable {

	MASTER("mdm_metadata"), COPY("mdm_metadata_site"), REVISION("mdm_metadata_revision");

	private String tableName;

	private MDMTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}

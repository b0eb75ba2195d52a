/*
 * Query builders expose the table alias that callers put before column names.
 */
package com.sysavio.metadatamanager.search.builder;

public interface IQueryBuilder {

	
	public String getAlias();
	
}

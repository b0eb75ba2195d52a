package com.sysavio.metadatamanager.search.builder;

/**
 * Implementations return only the join condition text. The order of the two aliases decides which
 * table's column goes on each side.
 */
public interface IJoinBuilder {

	/** 
	 * return the join clause to be injected in the From clause of a sql statement
	 * 
	 * @return the join condition
	 */
	public String getJoin(String mainTableAlias, String joinableTableAlias);

}

package com.sysavio.metadatamanager.search.builder;

/**
 * We need enum that captures the logical operator between the result sets of sub queries that are result of
 * searches on individual table.We have four such operator INTERSECT,UNION, AND and OR
 *
 */
public enum JoinOperator {

	/**
	 * Only the constant names are defined here. Unlike QueryOperators, no SQL text is attached.
	 */
	INTERSECT,
	UNION,
	AND,
	OR;
	
}

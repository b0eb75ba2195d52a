/*
 * Maps search operators to SQL operator text. Several constants share the same text (all the
 * pattern operators render as like), so callers must tell them apart by constant and not by
 * toString.
 */
package com.sysavio.metadatamanager.search.builder;

public enum QueryOperators {

	EQUAL("="),
	NOTEQUAL("!="),
	LESSTHAN("<"),
	LESSTHANTODAY("<"),
	LESSTHANEQUAL("<="),
	GREATERTHAN(">"),
	GREATERTHANTODAY(">"),
	GREATERTHANEQUAL(">="),
	IN("in"),
	NOTIN("not in"),
	LIKE("like"),
	ISEMPTY("like"),
	ISNOTEMPTY("like"),
	STARTSWITH("like"),
	ENDSWITH("like"),
	CONTAINS("like"),
	DOESNOTCONTAIN("like"),
	ISNULL("is null"),
	ISNOTNULL("is not null");

	
	protected String key  = "";
	
	private QueryOperators(String key) {
		this.key = key;
	}
	
	public String toString()
	{
		if (key == null || key.length() == 0) {
			return name();
		}
		return key;
		
	}
	
	/**
	 * Matches the constant name ignoring case, so "greaterthan" returns ">". An unmatched or null
	 * operator throws IllegalArgumentException.
	 */
	public static String lookUp(String operator) 
	{
	    
		QueryOperators[] allOper = QueryOperators.values();

		
		for (QueryOperators oper : allOper) {
			if (oper.name().equalsIgnoreCase(operator)) {
				return oper.toString();
			}
		}
		
		throw new IllegalArgumentException("No value found for " + operator); 
	}




	
}

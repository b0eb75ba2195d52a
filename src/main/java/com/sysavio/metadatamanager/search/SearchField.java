/*
 * Abstract base for search criteria. It holds two flags: whether the field combines with its
 * siblings by logical AND (true by default, false means OR) and whether matching ignores case
 * (false by default).
 */
package com.sysavio.metadatamanager.search;

public abstract class SearchField 
{
	
	boolean isConjunction = true; //by default logical AND of fields
	
	boolean ignoreCase = false;

	public SearchField()
	{

	}
	
	/**
	 * ignoreCase keeps its false default here.
	 */
	public SearchField(boolean isConjunction)
	{
		this.isConjunction = isConjunction;

	}
	
	public SearchField(boolean isConjunction, boolean ignoreCase)
	{
		this.isConjunction = isConjunction;
		this.ignoreCase = ignoreCase;

	}

	public boolean isConjunction() {
		return isConjunction;
	}

	public void setConjunction(boolean isConjunction) {
		this.isConjunction = isConjunction;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
	
}

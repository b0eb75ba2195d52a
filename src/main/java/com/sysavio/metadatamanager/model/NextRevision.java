/*
 * Holds one mutable revision number that starts at 1; the setter overwrites it with any int, with
 * no range check.
 */
package com.sysavio.metadatamanager.model;

public class NextRevision
{
	/**
	 * Sits one below the starting value.
	 */
	public final static int NULL_REVISION_NUMBER = 0;
	public final static int STARTING_REVISION_NUMBER = 1;
	
	private int revisionNumber = STARTING_REVISION_NUMBER;

	public int getRevisionNumber() 
	{
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) 
	{
		this.revisionNumber = revisionNumber;
	}
}

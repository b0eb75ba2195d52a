package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class ParentChildRelation extends Relation implements Serializable
{
	public ParentChildRelation(Asset owner, Asset targetChild)
	{
		super( owner,targetChild);
	}
	
	/**
	 * The relation's add revision is read from nextRevision's current number.
	 */
	public ParentChildRelation(Asset owner, Asset targetChild, NextRevision nextRevision)
	{
		super( owner,targetChild,nextRevision);
	}
	
	public ParentChildRelation()
	{
		super();
	}
	
	/**
	 * Always valid. No constraint is placed on the owner or the child.
	 */
	public boolean isValid()
	{
		return true;
	}
}

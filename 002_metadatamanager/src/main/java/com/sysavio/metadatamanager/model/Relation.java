package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/***
 * This is the abstract base class for modeling any relationship between a source Asset and a target Asset.
 *
 */
public abstract class Relation implements Serializable
{
	private long id;
	private Asset ownerAsset;
	private Asset targetAsset;
	/**
	 * Plain int with no range check. Its meaning is left to callers.
	 */
	private int direction;
	
	/**
	 * Revision in which this relation was added, and revision in which it was deleted.
	 */
	private int addRevision;
	/**
	 * Every constructor starts this at NULL_REVISION_NUMBER (0), so 0 marks a relation not yet
	 * deleted.
	 */
	private int deleteRevision;
	
	public Relation()
	{
		// Even bare instances start at revision 1, not deleted, matching the other constructors.
		addRevision = NextRevision.STARTING_REVISION_NUMBER;
		deleteRevision = NextRevision.NULL_REVISION_NUMBER;
	}
	
	/***
	 * Explicitly specifies both owner and target assets.
	 * 
	 * @param ownerAsset The controlling party
	 * @param targetAsset The "enslaved" party
	 */
	public Relation(Asset ownerAsset, Asset targetAsset)
	{
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
		addRevision = NextRevision.STARTING_REVISION_NUMBER;
		deleteRevision = NextRevision.NULL_REVISION_NUMBER;
	}
	
	public Relation(Asset ownerAsset, Asset targetAsset, NextRevision nextRevision)
	{
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
		// nextRevision must be non-null. Only its current number is copied, so later changes to it
		// do not affect this relation.
		addRevision = nextRevision.getRevisionNumber();
		deleteRevision = NextRevision.NULL_REVISION_NUMBER;
	}
	
	public abstract boolean isValid();

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/***
	 * Hierarchical parent in this relationship.
	 * Alternative name "origin"
	 * 
	 * @param parentAsset Owner of this relationship
	 */
	public void setOwnerAsset(Asset parentAsset) {
		this.ownerAsset = parentAsset;
	}

	/**
	 * @return Owner of this relationship
	 */
	public Asset getOwnerAsset() {
		return ownerAsset;
	}

	/***
	 * Hierarchical child in this relationship.
	 * Alternative name "destination"
	 * 
	 * @return "Enslaved" party (from an ownership perspective) in this relationship
	 */
	public Asset getTargetAsset() {
		return targetAsset;
	}

	/***
	 * Hierarchical child in this relationship.
	 * Alternative name "destination"
	 * 
	 * @param targetChild "Enslaved" party (from an ownership perspective) in this relationship
	 */
	public void setTargetAsset(Asset targetChild) {
		this.targetAsset = targetChild;
	}
	
	/***
	 * @return The direction of this relationship
	 */
	public int getDirection() {
		return direction;
	}

	/***
	 * @param direction The direction of this relationship
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public int getAddRevision() {
		return addRevision;
	}

	public void setAddRevision(int addRevision) {
		this.addRevision = addRevision;
	}

	public int getDeleteRevision() {
		return deleteRevision;
	}

	public void setDeleteRevision(int deleteRevision) {
		this.deleteRevision = deleteRevision;
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// Only owner and target are hashed, matching equals. Id, direction and revisions are
		// ignored, so two relations between the same assets collide in sets and maps.
		result = prime * result + ((ownerAsset == null) ? 0 : ownerAsset.hashCode());
		result = prime * result	+ ((targetAsset == null) ? 0 : targetAsset.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// instanceof lets relations of different subclasses compare equal when their owner and
		// target match.
		if (!(obj instanceof Relation))
		{
			return false;
		}
		Relation other = (Relation) obj;
		if (ownerAsset == null)
		{
			if (other.ownerAsset != null)
			{
				return false;
			}
		}
		else if (!ownerAsset.equals(other.ownerAsset))
		{
			return false;
		}
		if (targetAsset == null)
		{
			if (other.targetAsset != null)
			{
				return false;
			}
		}
		else if (!targetAsset.equals(other.targetAsset))
		{
			return false;
		}
		return true;
	}
	
	public String toString(){
		// For example, id 5, owner 10 and target 20 give "[5] (10 20)". A null owner gives "[5] (
		// 20)".
		String tmp = "[" + id + "] ("; 
		if (ownerAsset != null){
			tmp += ownerAsset.getId();
		}
		if (targetAsset != null){
			tmp += " " + targetAsset.getId();
		}
		tmp += ")";
		return tmp;
	}
}

package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * Abstract directed link from an owner asset to a target asset. It carries its own id, a direction
 * value and the revision numbers in which it was added and deleted. Each subclass decides through
 * isValid whether a pairing is allowed. Equality and hash code use only the two assets, so
 * relations with different ids, directions or revisions still match in sets and maps.
 */
public abstract class Relation implements Serializable {

	private static final long serialVersionUID = 1617575868255101635L;
	private long id;
	private Asset ownerAsset;
	private Asset targetAsset;
	private int direction;
	/**
	 * Defaults to revision 1 unless the three-argument constructor or setAddRevision replaces it;
	 * deleteRevision defaults to 0.
	 */
	private int addRevision = 1;
	private int deleteRevision = 0;


	public Relation()
	{
		
	}


	public Relation(Asset ownerAsset, Asset targetAsset)
	{
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
	}


	/**
	 * Ensures the relationship type is valid.
	 * 
	 * @return true if valid.
	 */
	public abstract boolean isValid();


	public Relation(Asset ownerAsset, Asset targetAsset, NextRevision nextRevision)
	{
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
		// nextRevision must not be null, since its revision number becomes the add revision.
		this.addRevision = nextRevision.getRevisionNumber();
	}


	public void setId(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public void setOwnerAsset(Asset ownerAsset) {
		this.ownerAsset = ownerAsset;
	}


	public Asset getOwnerAsset() {
		return ownerAsset;
	}


	public Asset getTargetAsset() {
		return targetAsset;
	}


	public void setTargetAsset(Asset targetAsset) {
		this.targetAsset = targetAsset;
	}


	public int getDirection() {
		return direction;
	}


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

	/**
	 * Hash code based on ownerAsset and targetAsset.
	 */
	@Override
	public int hashCode() {
		// Combines the two asset hashes with multiplier 31, where a null asset contributes 0. With
		// both assets null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((ownerAsset == null) ? 0 : ownerAsset.hashCode());
		result = prime * result
				+ ((targetAsset == null) ? 0 : targetAsset.hashCode());
		return result;
	}

	
	/**
	 * Equality based on ownerAsset and targetAsset.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than class equality, so relations of different subclasses are
		// equal when their assets match.
		if (!(obj instanceof Relation))
			return false;
		Relation other = (Relation) obj;
		if (ownerAsset == null) {
			if (other.ownerAsset != null)
				return false;
		} else if (!ownerAsset.equals(other.ownerAsset))
			return false;
		if (targetAsset == null) {
			if (other.targetAsset != null)
				return false;
		} else if (!targetAsset.equals(other.targetAsset))
			return false;
		return true;
	}


	@Override
	public String toString() {
		// For example, id 7, owner 3 and target 4 give "[7] (3 4)". A null owner leaves its id
		// out, giving "[7] ( 4)".
		String tmp = "[" + id + "] (";
		if(ownerAsset != null)
			tmp += ownerAsset.getId();
		if(targetAsset != null)
			tmp += " " + targetAsset.getId();
		tmp += ")";
		return tmp;
	}

	
	
	
	
}

package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * A Relation subtype that only forwards its three constructors to Relation and accepts every owner
 * and target pairing as valid.
 */
public class ParentChildRelation extends Relation implements Serializable {

	private static final long serialVersionUID = 1458420171686050643L;

	public ParentChildRelation() {
		super();
	}

	public ParentChildRelation(Asset ownerAsset, Asset targetAsset) {
		super(ownerAsset, targetAsset);
	}
	
	
	public ParentChildRelation(Asset ownerAsset, Asset targetAsset, NextRevision nextRevision) {
		super(ownerAsset, targetAsset, nextRevision);
	}

	// No restriction on owner or target types is enforced.
	@Override
	public boolean isValid() {
		return true;
	}

}

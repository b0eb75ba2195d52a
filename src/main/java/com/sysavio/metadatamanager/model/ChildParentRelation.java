/*
 * Relation between an owner asset and a target asset that isValid always accepts, whatever the two
 * assets are.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class ChildParentRelation extends Relation implements Serializable {

	private static final long serialVersionUID = 477751880436252997L;

	public ChildParentRelation() {
		super();
	}

	public ChildParentRelation(Asset ownerAsset, Asset targetAsset) {
		super(ownerAsset, targetAsset);
	}

	@Override
	public boolean isValid() {
		return true;
	}
}

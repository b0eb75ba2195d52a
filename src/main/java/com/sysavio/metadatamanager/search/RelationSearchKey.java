/*
 * Lists the relation properties that can be searched. toString returns the stored key, which the
 * join builders pass to DBNameFinder.getColumnName.
 */
package com.sysavio.metadatamanager.search;

public enum RelationSearchKey
{
	ADDREVISION("addRevision"),
	DELETE_REVISION("deleteRevision"),
	OWNING_ASSET_ID("ownerAsset"),
	TARGET_ASSET_ID("targetAsset");
	
	private String key;
	
	private RelationSearchKey (String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return this.key;
		
	}



	
}

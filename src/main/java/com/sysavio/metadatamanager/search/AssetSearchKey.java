/*
 * Names the keys used in search criteria maps; toString returns the key string, so
 * AssetSearchKey.ASSET_ID.toString() gives "id" for map lookups.
 */
package com.sysavio.metadatamanager.search;

public enum AssetSearchKey {
	ASSET_ROOT("root"),
	ASSET_STATE("state"),
	FIELDS("fields"),
	TTV_XPATH("ttvXPath"),
	
	PARENT_ASSET("parentAsset"),	
	ASSET_ID("id"),
	ASSET_TYPE("type"),	
	PARENT_ASSET_TYPE("parentAsset.type"),
	FIELD_VALUE("value"),
	
	ROOT_TYPE("PACKAGE"),
	
	ORIGINAL_ASSET_ID("originalAssetID");
	
	
	private String key;
	
	private AssetSearchKey(String key){
		this.key = key;
	}
	
	public String toString(){
		return key;
	}
}

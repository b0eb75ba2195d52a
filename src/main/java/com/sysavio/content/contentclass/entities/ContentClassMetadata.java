package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Top-level content class metadata: asset definitions keyed by asset path.
 */
public class ContentClassMetadata implements Serializable {

	private Map<String, ContentClassAsset> assets = new HashMap<String, ContentClassAsset>();

	public ContentClassMetadata() {

	}

	/**
	 * Returns the asset object for a given asset path
	 * @param path
	 * @return
	 */
	public ContentClassAsset getAsset(String path) {
		if(assets == null) {
			return null;
		}
		return assets.get(path);
	}
	
	/**
	 * Add a ContentClassAsset to this object
	 * @param asset
	 */
	public void addAsset(ContentClassAsset asset) {
		// A null asset is not skipped here. asset.getPath() throws NullPointerException. An asset
		// with an existing path replaces the earlier one.
		assets.put(asset.getPath(), asset);
	}
	
	/**
	 * Returns the list of Assets for this object
	 * @return
	 */
	public Collection<ContentClassAsset> getAssetList() {
		// Returns null, not an empty collection, when no assets exist.
		if(assets == null || assets.isEmpty()) {
			return null;
		}
		return assets.values();
	}

	/**
	 * Returns whether or not this object contains any data
	 * @return
	 */
	public boolean isEmpty() {
		if(assets == null || assets.isEmpty()) {
			return true;
		}
		return false;
	}
	
}

package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A class to convert ECMF document into a list contain root Asset item and
 * vice-versa.
 */
public class ECMFBinder {

	/**
	 * Converts an ECMF document into a list of corresponding Asset hierarchies.
	 * 
	 * @param doc ECMF document to be mapped to a root Asset.
	 * @return Root asset items within ECMF document.
	 */
	public List<Asset> bind(Document doc) {
		// Direction from document to assets; a fresh converter is used for each call.
		ECMFDocToAssetConverter converter = new ECMFDocToAssetConverter();
		return converter.convert(doc);
	}

	/**
	 * Converts a list of assets into a corresponding ECMF document.
	 * 
	 * @param assets Asset list to be mapped to an ECMF document
	 * @return ECMF document mapped from the asset item, or null if assets is null.
	 */
	public Document bind(List<Asset> assets) {
		// A null list returns null. An empty list is passed on and fails in the converter, which
		// converts only the first asset.
		if (assets == null) {
			return null;
		}
		ECMFAssetToDocConverter converter = new ECMFAssetToDocConverter();
		return converter.convert(assets);
	}
}

package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;

/**
 * Interface for handling copies
 * 
 */
public interface IAssetCopyService {

	/**
	 * returns a newly saved Asset and associated fields
	 * 
	 * @param id
	 *            asset id
	 * @return Asset instance of newly created copy
	 * @throws AssetCopyException
	 *             if the asset could not be copied
	 */
	public Asset copyAsset(long id, boolean copyRelations)
			throws AssetCopyException;

	/**
	 * Accepts a provided asset originates and associated relations
	 * 
	 * @param asset
	 *            original asset
	 * @param copyRelations
	 *            boolean where true = copy relations
	 * @return Asset instance of newly created copy
	 * @throws AssetCopyException
	 *             if the asset could not be copied
	 */
	public Asset copyAsset(Asset asset, boolean copyRelations)
			throws AssetCopyException;

	/**
	 * This method overwrites the previously create copy of the asset with the
	 * original To be used on new copies of the original asset for frequent
	 * overwrites of the previous copy
	 * 
	 * @param id
	 *            the id of the original asset to copy over the asset copy
	 * @return the overwritten asset
	 */
	public Asset overwriteAssetCopy(long id) throws AssetCopyException;

	/**
	 * returns the copy of the originating assetId Note: returns the asset
	 * itself if not a copy
	 * 
	 * @param assetId
	 *            the originating Asset
	 * @return the Asset which originated this copy
	 * @throws SearchException
	 */
	public Asset getOriginalAsset(long assetId) throws SearchException;

	/**
	 * returns the copy of the originating assetId Note: returns the Id itself
	 * if not a copy
	 * 
	 * @param assetId
	 *            the origination asset's Id
	 * @return the TTVId of the asset which originated this copy
	 */
	public TTVId getOriginalAssetId(long assetId);

	/**
	 * Returns a Collection of all known copies to the Asset represented by the
	 * identifier associated with originalAssetId
	 * 
	 * @param originalAssetId
	 *            original asset identifier
	 * @return Collection of Assets
	 * @throws SearchException
	 */
	public Collection<Asset> getAssetCopies(long originalAssetId)
			throws SearchException;

	/**
	 * Returns a Collection of all known copies Ids to the Asset represented by
	 * the identifier associated with originalId
	 * 
	 * @param originalId
	 *            original asset identifier
	 * @return Collection of TTVIdentifiers
	 */
	public Collection<TTVId> getAssetCopyIds(long originalId);

}

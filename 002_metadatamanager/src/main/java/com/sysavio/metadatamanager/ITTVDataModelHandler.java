package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

/**
 * A single handler for asset trees. It covers saving, fetching at the latest or a given revision,
 * listing revisions and deleting, and it inherits the copy and compare operations.
 */
public interface ITTVDataModelHandler extends IAssetCopyService, IAssetCompareService {

	/**
	 * Save all field values of passed in asset and all fields of its children recusively and related parent
	 * relations.  Saves a new revision if revisions are enabled and is forced. If the assetId is null, create a new asset record otherwise modify existing asset.
	 *  
	 * @param dataObject asset to save
	 * @return - The saved asset
	 * @throws MetadataException, error saving the asset field values
	 */
	public Asset saveAsset(Asset dataObject, boolean forceRevision) throws MetadataException;
	
	/**
	 * Save an asset by internal name with the well-known id_const type
	 * 
	 * @param asset The asset to save
	 * @param assetType The asset type
	 * @param internalNameField The field which specifies the internal name
	 * @param internalNameValue The value of the internal name
	 * @return The saved asset
	 */
	public Asset saveAsset(Asset asset, String assetType, String internalNameField, String internalNameValue, boolean forceRevision) throws MetadataException;

	/**
	 * Get an asset with latest revision model object
	 * @param identity TTVId to find the asset with
	 * @return Asset with all values at specified "in-life" revisionNumber
	 * @throws SearchException  is the search has some kind of error
	 */
	public Asset getAsset(TTVId identity) throws SearchException;
	
	/**
	 * Get an asset with latest revision model object
	 * @param assetId long id to find the asset with
	 * @return Asset with all values at specified "in-life" revisionNumber
	 * @throws SearchException  is the search has some kind of error
	 */
	public Asset getAsset(Long assetId) throws SearchException;
	
	/**
	 * Get an deleted asset with latest revision model object
	 * @param identity TTVId to find the asset with
	 * @return Asset with all values at specified "in-life" revisionNumber
	 * @throws SearchException  is the search has some kind of error
	 */
	public Asset getDeletedAsset(TTVId identity, boolean isForReadOnly) throws SearchException;

	/**
	 * Fetch variant, named for keeping deleted relationships in the returned tree. Which flags it
	 * applies is decided by the implementing class.
	 */
	public Asset getAssetWithDeletedRelationships(TTVId identity) throws SearchException;

	/**
	 * Get an asset model object  by pagecat "inlife" revisionNumber
	 * @param assetId
	 * @param revisionNumber
	 * @return
	 * @throws SearchException  is the search has some kind of error
	 */
	public Asset getAsset(TTVId assetId, String revisionNumber) throws SearchException;

	/**
	 * Lists the root asset revisions recorded for the asset with this id. Use a listed revision
	 * number with getAsset(TTVId, String).
	 */
	public List<RootAssetRevision> getRevisions(TTVId id) throws SearchException;

	/**
	 * Delete this asset and all descendants below it in tree.
	 *
	 * @param dataObject Asset to delete with or without parent id set.  If parent id is not set, will delete
	 * from root.
	 * @throws SearchException to delete the object
	 */
	public void delete(Asset dataObject) throws SearchException;

}

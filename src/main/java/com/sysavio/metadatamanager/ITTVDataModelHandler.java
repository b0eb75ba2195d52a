package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

/**
 * Asset access for the TTV data model, combined with the copy and compare services.
 */
public interface ITTVDataModelHandler extends IAssetCopyService, IAssetCompareService {
    /**
     * save an asset.
     *
     * @param pkgCpy the Pkg
     * @return the saved Package
     * @throws MetadataException
     */
    public Asset saveAsset(Asset pkgCpy, boolean isNewRevision) throws MetadataException;

    /**
     * Same as saveAsset(Asset, boolean), but also takes the transaction id and source system
     * details.
     */
    public Asset saveAsset(Asset pkgCpy, String transactionid, String sourceSystem, String sourceSystemId, boolean isNewRevision) throws MetadataException;

    /**
     * retrieve an asset by identifier.
     *
     * @param identifier
     * @return the asset
     */
    public Asset getAsset(final TTVId identifier) throws SearchException;

    /**
     * Looks up an asset by reference id instead of a TTVId.
     */
    public Asset getAsset(Long refID)throws SearchException;
    /**
     * retrieve a Deleted asset by identifier.
     *
     * @param identifier
     * @return the asset
     */
    public Asset getDeletedAsset(final TTVId identifier) throws SearchException;
    
    /**
     * retrieve a root asset together with its deleted relationships.
     * 
     * @param identifier root asset id
     */
    
    public Asset getAssetWithDeletedRelationships(final TTVId identifier) throws SearchException;

    /**
     * method to get the specific sub-asset based on uniquefieldkey
     *
     * @param identifier root asset id
     * @param uniqueFieldKey unique key
     */
    public Asset getAsset(TTVId identifier, String uniqueFieldKey) throws SearchException;

    /**
     * Return . List of all revision for the given root asset id.
     *
     * @param identifier
     * @return A list of RootAssetRevision. (If nothing found, will be empty
     *         list).
     */
    public List<RootAssetRevision> getRevisions(TTVId identifier) throws SearchException;

    /**
     * Throws SearchException if the asset cannot be found for deletion.
     */
    public void delete(Asset bucket) throws SearchException;

}

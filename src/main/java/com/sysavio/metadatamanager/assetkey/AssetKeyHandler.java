package com.sysavio.metadatamanager.assetkey;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ValidatorHelper;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.binder.ECMFFieldJsonBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Checks asset keys for uniqueness before persistence and keeps the stored key rows of an asset
 * tree in step with its fields. Every public write or check returns at once for an asset that has
 * an original asset ID.
 */
public class AssetKeyHandler {
    IdDAO dao;
    static final Logger logger = Logger.getLogger(AssetKeyHandler.class);
    
    public AssetKeyHandler(IdDAO dao) {
        this.dao = dao;
    }
    
    /**
     * Each asset reachable from the root is checked in turn. The first conflicting key ends the
     * loop with a MetadataException.
     */
    public void validateForPersistence(Asset rootAsset) throws MetadataException {
        if (rootAsset.getOriginalAssetID()!=null) {
            // Don't validate slaves.
            return;
        }
        
        // For each asset in the tree do the validation.
        List<Asset> assets = AssetKeyHandler.getAssetsInTree(rootAsset);
        for (Asset currentAsset: assets) {
            this.doValidateForPersistence(currentAsset);
        }
    }
    
    public void updateAssetKeys(Asset rootAsset) throws MetadataException {
        if (rootAsset.getOriginalAssetID()!=null) {
            // Don't update keys for slaves.
            return;
        }
        // Delete the original keys first.
        Long rootAssetId = rootAsset.getId();
        // A null or non-positive ID means the root was never stored, so no old keys are deleted.
        // saveKeys still runs for the whole tree.
        if (rootAssetId!=null && rootAssetId>0L) {
            this.dao.deleteKeys(rootAssetId);
        }
        // Deletion runs before saving, so the saved map is the whole key set for the tree, not an
        // addition to it.
        Map<Asset, String> data = AssetKeyHandler.getDataForUpdate(rootAsset);
        this.dao.saveKeys(data);
    }
    
    /**
     * Removes asset keys for the entire tree.
     */
    public void removeAssetKeys(Asset rootAsset) throws MetadataException {
        if (rootAsset.getOriginalAssetID()!=null) {
            // Don't remove keys for slaves.
            return;
        }
        
        // Delete the original keys first.
        Long rootAssetId = rootAsset.getId();
        if (rootAssetId!=null && rootAssetId>0L) {
            this.dao.deleteKeys(rootAssetId);
        }
    }
    
    /**
     * Determines the document IDs of the assets whose key fields match specKeyMap, where specKeyMap
     * is expressed in terms of field xpaths and values.
     * @param specKeyMap
     * @return
     */
    public Collection<Long> searchForDocId(SearchCriteria specKeyMap){
        // getIndexedFieldName returns null for an xpath that was not collected from the spec
        // identifiers at startup.
        SearchCriteria indexedKeyFields = this.convertToIndexedFields(specKeyMap);
        return this.dao.getDocumentId(indexedKeyFields);
    }
    
    /**
     * Similar to searchForDocId(), but returns the full documents.
     * @param specKeyMap
     * @return
     */
    public List<Document> searchForFullDoc(SearchCriteria specKeyMap) {
        SearchCriteria indexedKeyFields = this.convertToIndexedFields(specKeyMap);
        return this.dao.getDocuments(indexedKeyFields);       
    }
    
    /**
     * Given an Asset tree, formats the key fields in each Asset into a JSON string. In a nutshell, if an Asset
     * has these keys (for a certain level of spec conversion):
     * <p/><p/>
 { 
   showNumber  = ABC, 
   episodeNumber  = 5, 
   seasonNumber  = 3, 
   dataSourceName  = A, 
   // Not part of the key: altTitleName = Z 
 },
    which are in spec fields SpecialID/ShowNumber, SpecialID/EpisodeNumber, SpecialID/SeasonNumber and SpecialID/DataSourceName
    then the JSON generated should look like: 
    <p/>
 { 
  GPT1000=ABC, 
 GPT1001=5,
 GPT1002=3, 
 GPT1003=A,
  // Not part of the key: GPT1006= Z, 
 } 
    <p/>
    The JSON string representing the key is used to make sure the system doesn't contain another key like it.
    
     *
     * @param rootAsset - Begin with this Asset and then formats the key fields in all the Asset's in the tree.
     * @return map of each Asset that has key fields to its JSON key string
     */
    public static Map<Asset, String> getDataForUpdate(Asset rootAsset) throws MetadataException{
        // The map is keyed by Asset, so it depends on Asset's equals and hashCode. Assets without
        // key fields are left out, and the result may be empty.
        List<Asset> assets = getAssetsInTree(rootAsset);
        ECMFFieldJsonBinder jsonHelper = new ECMFFieldJsonBinder();
        Map<Asset, String> data = new HashMap<Asset, String>();

        for (Asset asset : assets) {
            Set<Field> keyFields = AssetKeyHandler.getKeyFields(asset);
            if (!keyFields.isEmpty()) {
                String json = jsonHelper.convert(new ArrayList<Field>(keyFields));
                logger.debug(" assetId="+asset.getId()+" json="+json);
                data.put(asset, json);
            }
            else {
                logger.debug(" No key fields for asset : " + asset.toString());
            }
        }
        return data;
    }

    /**
     * @param asset
     * @return all the Asset's in the tree for the given Asset
     */
    private static List<Asset> getAssetsInTree(Asset asset) {
        List<Asset> assets = new ArrayList<Asset>();
        AssetKeyHandler.getAssetsInTree(asset, assets);
        return assets;
    }

    /**
     * Populates 'assets' with all the Asset's in the tree for a given Asset.
     * @param asset
     * @param assets
     */
    private static void getAssetsInTree(Asset asset, List<Asset> assets) {
        // Breadth-first walk where the list is both queue and result; currentIndex marks the next
        // asset to expand. The contains check keeps cycles and shared targets from being queued
        // twice. Because contains is a linear scan, the walk costs O(n^2) for n assets.
        assets.add(asset);        
        int currentIndex = 0;
        while (currentIndex < assets.size()) {
            Asset currentAsset = assets.get(currentIndex++);
            if (currentAsset.getRelations()!=null) {
                for (Relation relation : currentAsset.getRelations()) {
                    Asset target = relation.getTargetAsset();
                    if (!assets.contains(target)) {
                        assets.add(target);
                    }
                } // for (Relation relation
            }
        } // while
    }
    
    private static Collection<ISpecHandler> getSpecificationHandlersForValidation(){
        ValidatorHelper helper = ValidatorHelper.getInstance();
        return helper.getSpecificationHandlersForValidation();
    }
    
    /**
     * Builds the key of the Asset for the given spec handler as a map of TTV xpath to value.
     * Empty values are mapped to null.
     * @param asset
     * @param handler
     * @return the key, or null if the identifier isn't valid or contains the ASSET_ID field
     */
    private static SearchCriteria getAssetSpecificationKey(Asset asset, ISpecHandler handler) {
        // An invalid identifier means the asset has no key for this spec.
        IIdentifier identifier = handler.extractId(asset);
        if (!identifier.isValidIdentifier()){
            return null;
        }
        Map<String, String> idPaths = identifier.getTTVPaths();
        Map<String, String> identifiers = identifier.getSpecIdentifiers(); 
        SearchCriteria criteria = new SearchCriteria();
        // If any path maps to ASSET_ID, the whole key is dropped, not just that entry.
        for (String specificationIDXPath : idPaths.keySet()){
            String ttvIDXPath = idPaths.get(specificationIDXPath);
            String value = identifiers.get(specificationIDXPath);
            if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)){
                return null; // Asset ID is a special case and doesn't participate in this.
            }
            if (value!=null && value.equals("")) {
                value = null;
            }
            criteria.put(ttvIDXPath, value);
        }
        return criteria;
    }
    
    private SearchCriteria convertToIndexedFields(SearchCriteria criteria) {
        SearchCriteria newCriteria = new SearchCriteria();
        Set<String> xpaths = criteria.keySet();
        for (String xpath:xpaths){
            String column = AssetKeyManager.getInstance().getIndexedFieldName(xpath);
            newCriteria.put(column, criteria.get(xpath));
        }
        return newCriteria;
    }
    
    private void doValidateForPersistence(Asset asset) throws MetadataException{
        // docId comes from the root, so a child counts as new whenever the root's TTV id is not
        // valid.
        Asset root = (asset.getRoot() != null) ? asset.getRoot() : asset;
        TTVId rootId = root.getTTVId();
        Long docId = null;
        if (rootId.isValidIdentifier()){
            docId = rootId.getId();
        }

        // Assets whose spec key values are unchanged are never rechecked.
        if (!asset.getSpecKeyValuesHasChanged()) {
            return;
        }
        
        Collection<ISpecHandler> handlers;
        Long assetId = asset.getId();
        if (docId==null || assetId==null || assetId<1L) {
            // Any of these indicates a new asset.
            handlers = AssetKeyHandler.getSpecificationHandlersForValidation();
        }
        else{
            // Existing asset: use the handlers held by the asset.
            handlers = asset.getSpecHandlersForValidation();
        }
        if (handlers==null || handlers.isEmpty()) {
            // The asset doesn't need to be validated. 
            return; 
        }
        // This builder keeps the keys of every handler checked so far. The error message therefore
        // lists all of them, not only the conflicting one.
        StringBuilder searchAssetSpecKeys = new StringBuilder(); 
        for (ISpecHandler handler : handlers) {
            SearchCriteria assetKey = AssetKeyHandler.getAssetSpecificationKey(asset, handler);
            if (assetKey==null) continue; // No usable key for this handler.
            SearchCriteria indexedKeyFields = this.convertToIndexedFields(assetKey);
            // Keys that give empty indexed criteria or no search fields are not checked against
            // the store.
            if (indexedKeyFields!=null && !indexedKeyFields.isEmptyCriteria()) {
                ExpList searchFields = new SearchFieldBuilder().getAssetSearchFields(indexedKeyFields, false);
                if (searchFields!=null && !searchFields.isEmpty()) {
                    searchAssetSpecKeys.append(handler.getSpecName()+".assetKey="+assetKey.toString()+":");
                    boolean conflictsExist = this.dao.checkKeys(indexedKeyFields);
                    if (conflictsExist) {
                        String assetName = "Asset[";
                        // The asset ID is shown only when the asset's own TTV id is valid;
                        // otherwise its type is shown.
                        assetName += asset.getTTVId().isValidIdentifier() ? asset.getId() : asset.getAssetType();
                        assetName += "]";
                        String msg = assetName +" has key(s) which is/are not unique in the system. ";
                        msg += searchAssetSpecKeys.toString();
                        throw new MetadataException(msg);
                    }
                } // if (searchFields...
            }
        }
    }

    /**
     * Collects the fields behind the asset's keys across all validation handlers. A field shared
     * by several specs appears once in the set.
     */
    public static Set<Field> getKeyFields(Asset asset) throws MetadataException {
        Set<Field> keyFields = new HashSet<Field>();

        // An asset can have a key in more than one spec, so collect the key fields of every handler.
        Collection<ISpecHandler> handlers = AssetKeyHandler.getSpecificationHandlersForValidation();
        for (ISpecHandler handler : handlers) {
            SearchCriteria assetKey = getAssetSpecificationKey(asset, handler);
            if (assetKey == null) {
                continue; // No usable key for this handler.
            }
            // Example for SpecialID: 
            // SearchCriteria assetKey = {GPT1000=GPT1000, GPT1001=GPT1, GPT1002=20, GPT1003=GPT12}
            // assetKey.keySet() = [GPT1000, GPT1001, GPT1002, GPT1003]
            Set<String> xpaths = assetKey.keySet();
            for (String xpath : xpaths) {
                // Just pick the first field found for the xpath.
                Field fld = asset.getFirstField(xpath);
                keyFields.add(fld);
            }
        }
        return keyFields;
    }
}

package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.search.PropertyValueField;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.search.SearchFieldList;
import com.sysavio.metadatamanager.search.SearchInfo;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.DBNameFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a class to validate assets to make sure specification keys are unique.
 * 
 */
class AssetValidator
{
    ///////////////////////////////////////////////////////////////////////////
    // Private Members

    /**
     * The parent specification handler, used to access the search service.
     */
    private SpecHandlerBase parentHandler;

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods

    /**
     * Constructs a new instance of this class.
     * 
     * @param specificationHandler
     *            The parent specification handler, used to access the search service.
     */
    public AssetValidator(SpecHandlerBase specificationHandler)
    {
        parentHandler = specificationHandler;
    }

    /**
     * Validates the asset tree rooted at the given asset against all known specifications in the system.
     * 
     * @param rootAsset
     *            The the given root asset.
     * 
     * @throws MetadataException
     */
    public void validate(Asset rootAsset) throws MetadataException
    {
        // Only handlers with a non-empty identifier that does not use the asset ID are returned.
        // Handlers that share the same set of TTV paths are checked only once.
        Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();

        for (ISpecHandler handler : handlers) {
            // Each call builds its own key list, so duplicate keys are only detected within one
            // specification.
            validateAssetTree(rootAsset, handler, false);
        }
    }

    /**
     * Validates the asset tree rooted at the given asset against only the specification handled by this instance
     * 
     * @param rootAsset
     *            The the given root asset.
     * 
     * @throws MetadataException
     * 
     * @see validate
     */
    public void validateWithCurrentSpecification(Asset rootAsset) throws MetadataException
    {
        // parentHandler is used even if its identifier maps to the asset ID. In that case
        // getAssetSpecificationKey returns null and every asset is skipped.
        validateAssetTree(rootAsset, parentHandler, false);
    }

    /**
     * This method checks against existing assets in the store (assuming a persistence store exists)
     * 
     * @param rootAsset
     *            This is the asset to validate against the persistence store
     * @throws MetadataException
     */
    public void validateForPersistence(Asset rootAsset) throws MetadataException
    {
        Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();

        for (ISpecHandler handler : handlers) {
            validateAssetTree(rootAsset, handler, true);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Helper Methods

    /**
     * Validates the assets in the tree rooted at the given asset against the current specification (hander) or against the
     * persistence store.
     * 
     * @param rootAsset
     *            The root asset whose asset tree needs to be validated.
     * @param handler
     *            The specification handler to use when validating.
     * @param usePersistenceStore
     *            Determines whether the persistence store should be used for validation instead of the specificationhandler.
     * 
     * @throws MetadataException
     */
    private void validateAssetTree(Asset rootAsset, ISpecHandler handler, boolean usePersistenceStore)
        throws MetadataException
    {
        List<Asset> assets = getAssetsInTree(rootAsset);
        // This list is only filled on the in-tree path. The persistence path checks each asset
        // against the store on its own.
        Collection<SearchCriteria> assetKeys = new ArrayList<SearchCriteria>();

        for (Asset currentAsset : assets) {
            if (!usePersistenceStore) {
                validateAssetInTree(currentAsset, handler, assetKeys);
            }
            else {
                validateAssetForPersistence(currentAsset, handler);
            }
        }
    }

    /**
     * Gets the collection of unique assets that belongs to the tree rooted at the given asset.
     * 
     * @param asset
     *            The root asset.
     * 
     * @return The collection containing the assets.
     */
    private List<Asset> getAssetsInTree(Asset asset)
    {
        List<Asset> assets = new ArrayList<Asset>();

        getAssetsInTree(asset, assets);

        return assets;
    }

    /**
     * Gets the collection of unique assets that belongs to the tree rooted at the given asset.
     * 
     * @param asset
     *            The root asset.
     * @param assets
     *            The list where the found assets are to be stored.
     */
    private void getAssetsInTree(Asset asset, List<Asset> assets)
    {
        // Breadth-first walk in which the list is both the queue and the visited set. Cycles in
        // relations therefore end, and each asset appears once by equals. Because contains is a
        // linear scan, the walk is quadratic in the number of assets.
        assets.add(asset);

        int currentIndex = 0;

        while (currentIndex < assets.size()) {
            Asset currentAsset = assets.get(currentIndex++);

            // An asset with null relations is treated as a leaf.
            if (currentAsset.getRelations() != null) {
                for (Relation relation : currentAsset.getRelations()) {
                    Asset target = relation.getTargetAsset();

                    if (!assets.contains(target)) {
                        assets.add(target);
                    }
                }
            }
        }
    }


    /**
     * Validates that <code>asset</code> doesn't have the same specification key as any of the assets in
     * <code>assetKeys</code>.
     * 
     * @param asset
     *            The given asset.
     * @param hander
     *            The specification hander to use for validation
     * @param assetKeys
     *            The collection containing the keys to compare against.
     * 
     * @throws MetadataException
     */
    private void validateAssetInTree(Asset asset, ISpecHandler hander, Collection<SearchCriteria> assetKeys)
        throws MetadataException
    {
        SearchCriteria assetKey = getAssetSpecificationKey(asset, hander);

        // An asset with an invalid identifier or an empty key cannot collide, and its key is not
        // recorded.
        if (assetKey == null || assetKey.isEmptyCriteria()) {
            return;
        }

        // If the key has already be used, throw an exception.
        //
        if (hasAssetKey(assetKeys, assetKey)) {
            String specificationName = hander.getSpecName();

            String msg =
                "Found multiple assets in asset tree with key " + assetKey.toString() + " for specification "
                    + specificationName + ".";

            throw new MetadataException(msg);
        }

        // Remember the key.
        //
        assetKeys.add(assetKey);
    }


    /**
     * Validates that <code>asset</code> will not violate unique constraint in the persistence store
     * 
     * @param asset
     *            The given asset.
     * @param handler
     *            The specification handler to use for validation
     */
    private void validateAssetForPersistence(Asset asset, ISpecHandler handler) throws MetadataException
    {

        // A valid TTV id is used below to exclude the asset's own row and its revisions from the
        // search, so the asset does not match itself.
        TTVId assetID = asset.getTTVId();

        List<SearchField> searchFields = handler.getSearchFieldsToValidatePersistedCopies(asset);

        // If the handler supplies no search fields, there is nothing to check in the store for
        // this specification.
        if (searchFields == null || searchFields.isEmpty()) {
            return;
        }

        // With the conjunction flags below, the added clauses read as: AND id NOT IN (id) AND
        // (originalAssetId NOT IN (id) OR originalAssetId IS NULL). For asset 42, this excludes
        // row 42 and every row whose original asset ID is 42.
        if (assetID.isValidIdentifier()) {
            String assetId =
                DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString());

            List<String> values = new ArrayList<String>();
            // This one-element list is shared by both NOT IN fields.
            values.add(String.valueOf(asset.getId()));

            PropertyValueField idField = new PropertyValueField(assetId, values, LogicalOperator.NOTIN, Asset.class);
            idField.setConjunction(true);

            searchFields.add(idField);

            SearchFieldList fieldList = new SearchFieldList();
            fieldList.setConjunction(true);
            fieldList.setAreChildrenConjunction(false);

            String orgAssetId =
                DBNameFinder.getInstance()
                    .getColumnName(Asset.class, AssetSearchKey.ORIGINAL_ASSET_ID.toString());

            PropertyValueField subField1 =
                new PropertyValueField(orgAssetId, values, LogicalOperator.NOTIN, Asset.class);
            subField1.setConjunction(false);

            fieldList.getSubFields().add(subField1);

            // ISNULL takes no values, so an empty list is passed.
            PropertyValueField subField2 =
                new PropertyValueField(orgAssetId, new ArrayList(), LogicalOperator.ISNULL, Asset.class);

            fieldList.getSubFields().add(subField2);
            subField2.setConjunction(false);

            searchFields.add(fieldList);
        }

        AssetSearchService service = parentHandler.searchService;

        SearchInfo info = new SearchInfo();
        info.setFields(searchFields);

        String query = service.getQuery("", "", info, null);

        Collection<Long> assetIDs = service.searchForAssetId(query);

        // A null result is counted as no matches.
        int matchingAssetCount = assetIDs != null ? assetIDs.size() : 0;
        Long originalAssetID = asset.getOriginalAssetID();

        // A match that is the asset's own original is accepted, so a revision may share the key of
        // the asset it revises.
        if (matchingAssetCount > 0 && !assetIDs.contains(originalAssetID)) {
            String specificationName = handler.getSpecName();

            String assetName = "Asset[";
            // An asset without a valid id is named by its asset type instead.
            assetName += (assetID.isValidIdentifier() ? asset.getId() : asset.getAssetType());
            assetName += "]";

            SearchCriteria assetKey = getAssetSpecificationKey(asset, handler);

            String msg =
                assetName + " has key " + assetKey.toString() + " in specification " + specificationName
                    + " which is not unique in the system.";

            throw new MetadataException(msg);
        }
    }


    /**
     * Gets the uniqueness key of the given asset. This method will return null when the specification identifier fields
     * are invalid.
     * 
     * @param asset
     *            The asset whose key needs to found.
     * @param handler
     *            The handler to use for retrieving the key.
     * 
     * @return The found key or null.
     */
    private SearchCriteria getAssetSpecificationKey(Asset asset, ISpecHandler handler)
    {
        IIdentifier identifier = handler.extractId(asset);

        if (!identifier.isValidIdentifier()) {
            return null;
        }

        Map<String, String> idPaths = identifier.getTTVPaths();
        Map<String, String> identifiers = identifier.getSpecIdentifiers();

        SearchCriteria criteria = new SearchCriteria();

        // Any path mapped to the asset ID makes the whole key null. Such keys are store ids and
        // take no part in uniqueness checks.
        for (String specificationIDXPath : idPaths.keySet()) {
            String ttvIDXPath = idPaths.get(specificationIDXPath);
            String value = identifiers.get(specificationIDXPath);

            if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)) {
                return null;
            }

            // An empty value is stored as null, so an empty field and an absent one produce the
            // same entry.
            if (value != null && value.equals("")) {
                value = null;
            }

            criteria.put(ttvIDXPath, value);
        }

        return criteria;
    }

    /**
     * Determines whether <code>assetKeys</code> contains <code>assetKey</code>.
     * 
     * @param assetKeys
     *            The collection of keys.
     * @param assetKey
     *            The key to look for.
     * 
     * @return True if assetKey is found in assetKeys.
     */
    private boolean hasAssetKey(Collection<SearchCriteria> assetKeys, SearchCriteria assetKey)
    {
        // Keys are matched with hasSameCriteria rather than contains, so equality is decided by
        // SearchCriteria's criteria comparison.
        for (SearchCriteria currentAssetKey : assetKeys) {
            if (assetKey.hasSameCriteria(currentAssetKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the collections containing the handlers to use when validating the assets in an asset tree.
     * 
     * @return The collections containing the handlers.
     */
    private Collection<ISpecHandler> getSpecificationHandlersForValidation()
    {
        // LinkedHashSet keeps the factory map's iteration order. That order decides which
        // specification's error is reported first.
        Set<ISpecHandler> handlers = new LinkedHashSet<ISpecHandler>();

        Map<String, ISpecHandler> specHandlerMap = SpecHandlerFactory.getHandlers();

        // Path sets are compared by value. Of two handlers with the same TTV paths, only the first
        // one iterated is kept.
        Collection<Set<String>> allTTVIdentifiers = new HashSet<Set<String>>();
        for (ISpecHandler handler : specHandlerMap.values()) {
            Set<String> ttvIdentifier = getTTVIdentifiers(handler);
            if (ttvIdentifier != null && (ttvIdentifier.size() != 0) && !allTTVIdentifiers.contains(ttvIdentifier)) {
                allTTVIdentifiers.add(ttvIdentifier);
                handlers.add(handler);
            }
        }

        return handlers;
    }

    /**
     * Gets the TTV identifier fields used in the identifier of this specification handler. This method returns null if
     * assetID is used in the identifers
     * 
     * @param handler
     *            The specification handler whose identifier is inspected.
     * 
     * @return A set containing the found identifiers.
     */
    private Set<String> getTTVIdentifiers(ISpecHandler handler)
    {
        Set<String> ttvXPaths = new HashSet<String>();

        Map<String, String> identifiers = handler.getIdentifier().getTTVPaths();
        boolean hasPersistenceKey = false;
        // As soon as an asset ID path is found, the paths collected so far are discarded and null
        // is returned.
        for (String ttvPath : identifiers.values()) {
            if (AssetSearchKey.ASSET_ID.toString().equals(ttvPath)) {
                hasPersistenceKey = true;
                break;
            }
            ttvXPaths.add(ttvPath);
        }
        if (hasPersistenceKey) {
            return null;
        }

        return ttvXPaths;
    }

}

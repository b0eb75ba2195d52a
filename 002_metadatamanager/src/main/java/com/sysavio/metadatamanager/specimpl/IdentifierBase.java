package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base class for identifying assets. Provides method for obtaining the ttv id for an asset, and also the method for
 * constructing a search criteria map.
 * 
 */
public abstract class IdentifierBase implements IIdentifier, Serializable
{
    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(IIdentifier.class);
    
    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = 2127389786395783352L;
    
    //////////////////////////////////////////////////////////////////////////////////////
    // Private Members

    /**
     * The search service used to load the asset for the given id.
     */
    private AssetSearchService searchService;
    
    /**
     * The URL of the mapping resource.
     */
    private URL mappingResourceUrl;
    
    //////////////////////////////////////////////////////////////////////////////////////
    // Accessors

    public URL getMappingResourceUrl()
    {
        return mappingResourceUrl;
    }
    
    public void setMappingResourceUrl(URL mappingResourceUrl)
    {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    /**
     * Method to get the asset represented by this particular Id using the searchservice.
     * 
     * @see com.sysavio.metadatamanager.spec.IIdentifier#getAsset()
     */
    @Override
    @Transactional
    public Asset getAsset() throws SearchException
    {
        logger.debug("In Identfier.getAsset()");
        // This initial list is replaced by the search result.
        Collection<Asset> assets = new ArrayList<Asset>();

        // Builds the criteria map
        SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(), getTTVPaths());

        // Gets the search fields from the criteria map.
        List<SearchField> assetSearchFields = addSearchFields(criteriaMap);

        // build query
        String query = searchService.getQuery(assetSearchFields);

        // search the assets represented by the criteria map.
        assets = searchService.search(query);

        // asset represented by this identifier was not found.
        if (assets.size() == 0) {
            // Exactly one match is required. Zero or several matches both raise SearchException
            // naming the criteria.
            throw new SearchException("No asset found with id: " + criteriaMap.toString());
        }

        // when search returns more than 1 asset.
        else if (assets.size() > 1) {
            throw new SearchException("Multiple assets found with id: " + criteriaMap.toString());
        }

        return assets.iterator().next();
    }


    /**
     * Populate the search fields
     * 
     * @param criteriaMap
     * @return a list of search fields
     */
    @Override
    public List<SearchField> addSearchFields(SearchCriteria criteriaMap)
    {
        // These are the same builder arguments as buildSearchFields. getAsset uses this method
        // while getAssetTTVId uses buildSearchFields, so overriding only one of them changes only
        // that lookup.
        return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, true, null, true, true);
    }
    
    /**
     * Retrieves the TTV id for the asset described by this Id.
     * 
     * @return The TTV id for the matching asset.
     * 
     * @throws SearchException
     * 
     * @see com.sysavio.metadatamanager.spec.IIdentifier#getAssetTTVId()
     */
    @Override
    @Transactional
    public TTVId getAssetTTVId() throws SearchException
    {
        logger.debug("In Identfier.getAssetTTVId()");
        Collection<Long> assetIDs = new ArrayList<Long>();        
        SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(), getTTVPaths());        
        // This is the overridable hook, so subclasses can change the query used by this lookup
        // alone.
        List<SearchField> assetProperties = buildSearchFields(criteriaMap);
                
        // Finds the assets matching the given criteria
        String query = searchService.getQuery(assetProperties);        
        // Only IDs are fetched here; no assets are loaded.
        assetIDs = searchService.searchForAssetId(query);

        // No asset found.
        if (assetIDs.size() == 0) {
            throw new SearchException("No asset found with id: " + criteriaMap.toString());
        }

        // More than one asset found.
        else if (assetIDs.size() > 1) {
            throw new SearchException("Multiple assets found with id: " + criteriaMap.toString());
        }

        return new TTVId(assetIDs.iterator().next().longValue());
    }

    /**
     * Builds the search fields used to find the asset matching the given criteria. Subclasses may
     * override this method to create a different query.
     * 
     * @param criteriaMap
     * @return
     */
    protected List<SearchField> buildSearchFields(SearchCriteria criteriaMap) {
        
        // Gets the fields for the given criteria.
        return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, true, null, true, true);
    }
    
    /**
     * Constructs a <code>SearchCriteria</code> from the given specification identifier. The resulting map will contain
     * TTV XPaths as keys.
     * 
     * @param idFields
     *            The identifier fields.
     * @param ttvXpaths
     *            The XPaths to consider from idFields.
     * 
     * @return The criteria map
     */
    protected SearchCriteria buildSearchCriteriaMap(Map<String, String> idFields, Map<String, String> ttvXpaths)
    {
        // Only identifier fields whose spec path has a TTV mapping are kept, re-keyed by the TTV
        // path. For example, {specA: "x"} with {specA: ttvA} gives {ttvA: "x"}, and unmapped
        // fields are dropped. Empty strings are kept as they are.
        SearchCriteria criteria = new SearchCriteria();

        Iterator<Map.Entry<String, String>> iter = idFields.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            if (ttvXpaths.containsKey(entry.getKey())) {
                criteria.put(ttvXpaths.get(entry.getKey()), entry.getValue());
            }
        }

        return criteria;
    }

    /**
     * Override of toString that returns a string of the ids.
     */
    @Override
    public String toString()
    {
        // Produces, for example, "a[1], b[2]", in the iteration order of getSpecIdentifiers.
        StringBuilder sb = new StringBuilder();
        Map<String, String> ids = getSpecIdentifiers();
        Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
        while (iter.hasNext()) {
            // The separator goes only between entries, never before the first.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            Map.Entry<String, String> entry = iter.next();
            sb.append(entry.getKey());
            sb.append("[");
            sb.append(entry.getValue());
            sb.append("]");
        }
        return sb.toString();
    }
    
    /**
     * Returns the search service
     * @return
     */
    public AssetSearchService getSearchService()
    {
        return searchService;
    }

    /**
     * Sets the search service.
     * @param searchService
     */
    public void setSearchService(AssetSearchService searchService)
    {
        this.searchService = searchService;
    }
    
}

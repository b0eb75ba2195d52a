package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;
import java.util.Map;

/**
 * Identifies an asset by its spec identifiers. getAsset and getAssetTTVId resolve it and may throw
 * SearchException.
 */
public interface IIdentifier
{
    public Asset getAsset()
            throws SearchException;

    public TTVId getAssetTTVId()
            throws SearchException;

    public Map<String, String> getSpecIdentifiers();

    public void setSpecIdentifiers( Map<String, String> specIdentifiers );

    public Map<String, String> getTTVPaths();

    public boolean isValidIdentifier();
    
    /**
     * Returns a List of SearchField built against the given SearchCriteria.
     */
    public List<SearchField> addSearchFields( SearchCriteria searchCriteria );
}

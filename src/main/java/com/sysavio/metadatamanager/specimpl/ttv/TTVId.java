/*
 * Identifies an asset by a single long id, published under the key "id" in both the
 * spec-identifier map and the path map. The id counts as valid only when it is positive. Two
 * distinct instances are equal only when both ids are valid and match; hashCode depends on the id
 * alone.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents the fields used to uniquely identify an asset.
 */
public final class TTVId extends IdentifierBase {

    private static final long serialVersionUID = -7715180869303619010L;
    
    private long id;
    private static String TTV_ID = "id";
    
    public TTVId()
    {
        
    }
    
    public TTVId(long id) {
        this.id = id;
    }
    
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    @Override
    public Map<String, String> getSpecIdentifiers() {
        Map<String,String> map = new HashMap<String,String>();
        // The id is written in decimal text, for example 42 becomes "42".
        map.put( TTV_ID, String.valueOf(id));
        return map;
    }

    @Override
    public Map<String, String> getTTVPaths() {
        Map<String,String> paths = new HashMap<String,String>();
        paths.put(TTV_ID, TTV_ID );
        return paths;
    }

    @Override
    public void setSpecIdentifiers(Map<String, String> identifiers) {
    	
        // Keys other than "id" are ignored, and a map without that key leaves the id unchanged. A
        // value that is not numeric throws NumberFormatException.
        for(Iterator<Map.Entry<String, String>> fields = identifiers.entrySet().iterator(); fields.hasNext(); )
        {
            Map.Entry<String,String> entry = fields.next();
            if (entry.getKey().equals(TTV_ID))
                setId(Long.parseLong(entry.getValue()));
        }
    }

    @Override
    protected ExpList buildSearchFields(SearchCriteria criteriaMap) {
        return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, false);
    }

    @Override
    public boolean isValidIdentifier() {
        if (id > 0)
            return true;
        
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; id 5 gives 31 * 1 + 5
        // = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TTVId other = (TTVId) obj;
        // An id of zero, the default from the no-argument constructor, or a negative id never
        // equals another instance, even one holding the same value.
        if ( isValidIdentifier() && other.isValidIdentifier()) {
            if (id != other.id)
                return false;
        }
        else {
            return false;
        }
        return true;
    }

}

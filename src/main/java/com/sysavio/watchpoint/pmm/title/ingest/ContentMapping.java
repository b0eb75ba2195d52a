/*
 * Pairs an ingested file path with the title assets it matched and classifies the match by how
 * many assets there are. getMappingType recomputes the classification from the stored collection
 * on every call, and the three has-match checks and toString all go through it.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class contains the mapping from an ingested video file to a TitleAsset, if possible.
 */
public class ContentMapping {

    private String filePath;
    private Collection<TitleAsset> titleAssets;
    
    public ContentMapping(String filePath, Collection<TitleAsset> titleAssets) {
        this.filePath = filePath;
        this.titleAssets = titleAssets;
    }
    
    public boolean hasUniqueMatch() {
        return IngestMappingType.UNIQUE_MATCH.equals(getMappingType());
    }
    
    public boolean hasNoMatch() {
        return IngestMappingType.NO_MATCH.equals(getMappingType());
    }
    
    public boolean hasDuplicateMatches() {
        return IngestMappingType.DUPLICATE_MATCHES.equals(getMappingType());
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public Collection<TitleAsset> getTitleAssets() {
        return titleAssets;
    }
    
    public IngestMappingType getMappingType() {
        // A null collection and an empty one both count as no match. For example, size 0 gives
        // NO_MATCH, size 1 gives UNIQUE_MATCH and size 3 gives DUPLICATE_MATCHES.
        if ( (titleAssets == null) || (titleAssets.size() == 0) ) {
            return IngestMappingType.NO_MATCH;
        } else if (titleAssets.size() == 1) {
            return IngestMappingType.UNIQUE_MATCH;
        } else {
            return IngestMappingType.DUPLICATE_MATCHES;
        }
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getMappingType());
        
        // if no match, no need to add asset list
        if (!IngestMappingType.NO_MATCH.equals(getMappingType())) {
            sb.append(". ").append("Matches: ");
            // Any type other than NO_MATCH means at least one asset exists, so the first next()
            // cannot run past the end. Each later asset is preceded by ", ".
            final Iterator<TitleAsset> tai = titleAssets.iterator();
            sb.append(tai.next());
            while (tai.hasNext()) {
                sb.append(", ");
                sb.append(tai.next());
            }
        }
        
        return sb.toString();
    }
}

package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.compare.AssetCompareReport;
import com.sysavio.metadatamanager.model.compare.AssetDifference;
import com.sysavio.metadatamanager.model.compare.FieldDifference;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;
import com.sysavio.metadatamanager.model.compare.RefTitleIdsDifference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Compares two assets to determing whether they are different.
 */
class AssetComparator {
    
    /**
     * Compare two assets to determine whether they represent the same asset
     * or not.
     * 
     * @param asset1 first asset to compare
     * @param asset2 second asset to compare
     * @return TRUE if they are different, FALSE if they are the same
     */
    public boolean isDifferent( Asset asset1, Asset asset2)
    {
        // Relations are compared by default.
        return isDifferent(asset1, asset2, true);
    }
    

    /**
     * Compare two assets to determine whether they represent the same asset
     * or not.
     * 
     * @param asset1 first asset to compare
     * @param asset2 second asset to compare
     * @return TRUE if they are different, FALSE if they are the same
     */
    public boolean isDifferent( Asset asset1, Asset asset2, boolean compareRelations)
    {
        // Stops at the first difference; any non-null result means the trees differ.
        IAssetDifference difference = compareAssetTrees(asset1, asset2, compareRelations, false);
        return (difference != null);
    }
    
    /**
     * Compare two assets to determine differences between all fields and
     * child assets.
     * 
     * @param asset1 first asset to compare (left side)
     * @param asset2 second asset to compare (right side)
     * @return a report containing all field differences and child asset differences
     */
    public IAssetCompareReport compare( Asset asset1, Asset asset2)
    {
        return compare(asset1, asset2, true);
    }
    

    /**
     * Compare two assets to determine differences between all fields and
     * child assets.
     * 
     * @param asset1 first asset to compare (left side)
     * @param asset2 second asset to compare (right side)
     * @return a report containing all field differences and child asset differences
     */
    public IAssetCompareReport compare( Asset asset1, Asset asset2, boolean compareRelations)
    {
        AssetCompareReport report = new AssetCompareReport(asset1, asset2);
        // getAll is true here, so every field and child difference is collected into the report.
        IAssetDifference difference = compareAssetTrees(asset1, asset2, compareRelations, true);
        report.setDifference(difference);
        return report;
    }
    
    /**
     * Compare two assets including their children, grandchildren, and so on.
     * 
     * @param asset1 parent asset of the first tree to compare
     * @param asset2 parent asset of the second tree to compare
     * @param getAll True to get all differences, False to stop after the first difference
     * @return the differences (if any) between the two asset trees
     */
    private IAssetDifference compareAssetTrees( Asset asset1, Asset asset2, boolean compareRelations, boolean getAll)
    {
        // The mapping type is decided once from the two roots and applied unchanged at every level
        // of the tree.
        MappingType mappingType = getMappingType(asset1, asset2);
        return compareAssets(asset1, asset2, compareRelations, getAll, mappingType);
    }
    
    /**
     * Compare two assets and their child assets.  First, this logic will compare the 
     * values of the fields for the asset.  Second, this logic will compare the
     * child assets.
     * 
     * @param asset1 parent asset of the first tree to compare
     * @param asset2 parent asset of the second tree to compare
     * @param getAll True to get all differences, False to stop after the first difference
     * @param mappingType indicates whether the two assets are the same or copy assets
     * @return the differences (if any) between the two asset trees
     */
    private IAssetDifference compareAssets( Asset asset1, Asset asset2, boolean compareRelations, boolean getAll, MappingType mappingType)
    {
       	AssetDifference difference = null;
        
        // If the two assets are the same object, then shortcut the 
        // comparison and return no difference.
        if ( asset1 == asset2 )
        {
        	return null;
        }
        
        // Compare the asset's field
        Collection<IFieldDifference> fieldDifferences = compareFields( asset1, asset2, getAll);
        boolean fieldsDifferent = ((fieldDifferences != null) && !(fieldDifferences.isEmpty()));
        
        // Compare referenced title id's for OfferTitles
        RefTitleIdsDifference refTitleIdsDifference = setRefTitlesIdsDifference( asset1, asset2);
        boolean refTitleIdsDifferent = (refTitleIdsDifference != null);
        
        // A difference exists in the current asset if there is a field difference or
        // referenced title ids difference (if applicable)
        boolean metadataDiff = (fieldsDifferent || refTitleIdsDifferent);
        
        // If we want to stop after the first difference, then return the difference.
        if (!getAll && metadataDiff) {
            difference = new AssetDifference(asset1, asset2);
            difference.setFieldDifferences(fieldDifferences);
            difference.setRefTitleIdsDifference(refTitleIdsDifference);
            return difference;
        }
        
        // Compare the direct children of the two assets
        Collection<IAssetDifference> childDifferences = null;
        boolean childrenDifferent = false;
        // When relations are skipped, the child differences stay null rather than an empty
        // collection.
        if (compareRelations) {
            childDifferences = compareRelations( asset1, asset2, getAll, mappingType);
            childrenDifferent = (!childDifferences.isEmpty());
        }
        
        // accumulate the differences for the current asset if there is one.
        // (only accumulate if there is actually a difference between the two objects).
        if (metadataDiff || childrenDifferent) {
            difference = new AssetDifference(asset1, asset2);
            difference.setFieldDifferences(fieldDifferences);
            difference.setChildAssetDifferences(childDifferences);
            difference.setRefTitleIdsDifference(refTitleIdsDifference);
        }
        
        return difference;
    }

	/**
	 * Check to see if referenced title id's for OfferTitles have been changed
	 * @param asset1
	 * @param asset2
	 */
    private boolean checkRefTitlesChangesForOfferTitle(Asset asset1, Asset asset2) {
    	
    	// Only two Groups can carry referenced title ids; any other pair never yields a difference
    	// here.
    	if ((asset1 instanceof Group) && (asset2 instanceof Group)) {
    		
        	List<Long> refTitleIds1 = ((Group)asset1).getReferencedTitleIds();
        	List<Long> refTitleIds2 = ((Group)asset2).getReferencedTitleIds();

        	if ((refTitleIds1 == null) && (refTitleIds2 == null)) 
        		return false;
        	
        	// Order is ignored but counts matter: [1,2,2] matches [2,1,2], while [1,2] does not
        	// match [1,2,2].
        	if ((refTitleIds1 != null) && (refTitleIds2 != null)) { 		
        		return !CollectionUtils.isEqualCollection( refTitleIds1, refTitleIds2 );
        	}
        	
    	}  
    	else {
    		return false;
    	}
                
    	// Reached only when exactly one list is null, which counts as a change.
    	return true;
    	
    }
	
    /**
     * Build the difference of referenced title id's for OfferTitles
     * @param asset1
     * @param asset2
     * @return the difference, or null if the referenced title id's did not change
     */
    private RefTitleIdsDifference setRefTitlesIdsDifference( Asset asset1, Asset asset2) {
    	
    	RefTitleIdsDifference refTitlesIdsDifference = null;
    	if (checkRefTitlesChangesForOfferTitle(asset1, asset2)) {
        	// The casts hold because the check above returns true only when both assets are
        	// Groups.
        	List<Long> refTitleIds1 = ((Group)asset1).getReferencedTitleIds();
        	List<Long> refTitleIds2 = ((Group)asset2).getReferencedTitleIds();

    		refTitlesIdsDifference = new RefTitleIdsDifference(refTitleIds1, refTitleIds2);
    	}
    	
    	return refTitlesIdsDifference; 	
    }
    
    /**
     * Compare the fields of two assets to find differences between them.
     * 
     * @param asset1 first asset to compare
     * @param asset2 second asset to compare
     * @param getAll indicates whether to stop after the first difference
     * @return collection of FieldDifferences between the two assets
     */
    private Collection<IFieldDifference> compareFields( Asset asset1, Asset asset2, boolean getAll) {
        
        Collection<IFieldDifference> differences = new HashSet<IFieldDifference>();
        
        // Build a map of the fields for each asset
        Map<String,Field> assetFieldMap1 = buildAssetFieldMap( asset1);
        Map<String,Field> assetFieldMap2 = buildAssetFieldMap( asset2);
        
        // Compare every field name found in either asset
        Set<String> allNames = new HashSet<>();
        allNames.addAll(assetFieldMap1.keySet());
        allNames.addAll(assetFieldMap2.keySet());
        
        for ( String fieldName : allNames) {
            Field field1 = assetFieldMap1.get( fieldName);
            Field field2 = assetFieldMap2.get( fieldName);
            
            // Empty strings become null, so an empty value and an absent field count as equal.
            String value1 = getFieldValue( field1);
            String value2 = getFieldValue( field2);
            if (isMatchingValue(value1, value2)) {
                continue;
            }
            
            FieldDifference difference = new FieldDifference( field1, field2);
            differences.add( difference);
            // Without getAll, at most one field difference is returned.
            if (!getAll) { 
                break;
            }
        }
        
        return differences;
    }
    
    /**
     * Build a map to easily lookup fields for an asset by their qualified names.
     * 
     * @param asset parent asset object
     * @return a map of all fields for the specified asset keyed by their qualified names
     */
    private Map<String, Field> buildAssetFieldMap(Asset asset) {
        
        // Build a map of the fields for each asset
        Map<String,Field> fieldMap = new HashMap<String,Field>();
        if (asset != null && asset.getFields() != null) {
            for (Field field : asset.getFields()) {
                // Keys include indices, so repeated elements stay distinct. A repeated key keeps
                // only the last field.
                String qualifiedFieldName = field.getTtvXPathWithIndices();
                fieldMap.put( qualifiedFieldName, field);
            }
        }
        return fieldMap;
    }
    
    /**
     * Get the value of a field in a safe manner.
     * 
     * @param field object to retrieve value from
     * @return the VALUE or NULL, if there is no value.
     */
    private String getFieldValue(Field field) {
        String value = ((field != null) ? field.getValue() : null);
        if (value != null && value.length() == 0) {
            value = null;
        }
        
        return value;
    }
    
    /**
     * Determine if two values for a field match or not.
     * 
     * @param value1 first value
     * @param value2 second value
     * @return TRUE if they MATCH, FALSE if they DON'T
     */
    private boolean isMatchingValue(String value1, String value2) {
        
        // The reference check covers both values being null. Comparison is case-sensitive.
        return ((value1 == value2) || 
                ((value1 != null) && (value1.equals(value2))));
        
    }

    /**
     * Compare direct children of two assets.
     * 
     * @param asset1 parent of first set of children to compare
     * @param asset2 parent of second set of children to compare
     * @param getAll True to get all differences, False to stop after the first difference
     * @param mappingType indicates whether the assets are duplicates or same assets
     * @return collection of asset differences between the set of children related to asset1 and asset2
     */
    private Collection<IAssetDifference> compareRelations( Asset asset1, Asset asset2, boolean getAll, MappingType mappingType) {
        
        Collection<IAssetDifference> differences = new HashSet<IAssetDifference>();
        
        // Gather up the children of both assets and map them
        Map<Asset,Asset> mappedAssets = new HashMap<Asset,Asset>();
        Set<Asset> unmappedAssets1 = new HashSet<Asset>();
        Set<Asset> unmappedAssets2 = new HashSet<Asset>();
        // Children are paired by identity or copy relationship rather than by position, so
        // reordering alone is not a difference.
        mapRelations( asset1, asset2, mappingType, mappedAssets, unmappedAssets1, unmappedAssets2);
        
        // Compare the mapped assets from asset1 with their matching asset from asset2.
        for (Asset childAsset1 : mappedAssets.keySet()) {
            Asset childAsset2 = mappedAssets.get( childAsset1);
            compareChildAssets( childAsset1, childAsset2, getAll, mappingType, differences);
            if (!getAll && (differences.size() > 0)) {
                return differences;
            }
        }
        
        // Compare all unmapped assets from asset1. These should be DIFFERENT since they
        // could not be mapped to an analogous object from asset2.
        for( Asset childAsset1 : unmappedAssets1) {
            compareChildAssets( childAsset1, null, getAll, mappingType, differences);
            if (!getAll && (differences.size() > 0)) {
                return differences;
            }
        }

        // Compare all unmapped assets from asset2. These should be DIFFERENT since they
        // could not be mapped to an analogous object from asset1.
        for( Asset childAsset2 : unmappedAssets2) {
            compareChildAssets( null, childAsset2, getAll, mappingType, differences);
            if (!getAll && (differences.size() > 0)) {
                return differences;
            }
        }
        
        return differences;
    }
    
    /** 
     * Compare two child assets and accumulate any differences between them or any
     * differences between their children.  If one asset is NULL, then consider these
     * assets DIFFERENT.
     * 
     * @param asset1 first asset to compare
     * @param asset2 second asset to compare
     * @param getAll True to get all differences, False to stop after the first difference
     * @param mappingType indicates whether the assets are duplicates or same assets
     * @param childDifferences place to add differences found between these two assets and sub-assets
     */
    private void compareChildAssets( 
            Asset asset1, Asset asset2, boolean getAll, MappingType mappingType, Collection<IAssetDifference> childDifferences) {
        
        // Below the root, relations are always compared, whatever flag the top-level call passed.
        IAssetDifference difference = compareAssets(asset1, asset2, true, getAll, mappingType);
        if (difference == null && (asset1 == null || asset2 == null)) {
            difference = new AssetDifference(asset1, asset2);
        }
        if (difference != null) {
            childDifferences.add( difference);
        }
    }
    
    /**
     * Map the children of two assets into the specified structures.
     * 
     * We are trying to account for potential differences in the ORDERING of the children of
     * the two assets.  
     * 
     * @param asset1 parent asset
     * @param asset2 parent asset to compare to asset1
     * @param mappedAssets map to place asset references that could be mapped (key=asset1 value, value=asset2 value)
     * @param unmappedAssets1 set to place assets from asset1 that could not be mapped
     * @param unmappedAssets2 set to place assets from asset2 that could not be mapped
     */
    private void mapRelations( 
            Asset asset1, Asset asset2, MappingType mappingType,
            Map<Asset,Asset> mappedAssets, Set<Asset> unmappedAssets1, Set<Asset> unmappedAssets2) {
        
        // First get a list of asset1 and/or asset2 relations
        List<Asset> children1 = ((asset1 != null) ? asset1.getImmediateChildren() : new ArrayList<Asset>());
        // A null parent contributes no children, so every child on the other side ends up
        // unmapped.
        List<Asset> children2 = ((asset2 != null) ? asset2.getImmediateChildren() : new ArrayList<Asset>());
        
        // For every asset in asset1's children, try to map the asset to the
        // corresponding asset from child2.  If we do not find an analogous asset,
        // it will be considered a DIFFERENCE.
        for( Asset childAsset1 : children1) {
            // Candidates are not removed once matched, so one child of asset2 can be the target of
            // several children of asset1.
            Asset mappedAsset = findMappedAsset( childAsset1, children2, mappingType);
            if (mappedAsset != null) {
                mappedAssets.put( childAsset1, mappedAsset);
            } else {
                unmappedAssets1.add( childAsset1);
            }
        }
        
        // Check for differences in the children from asset2
        for( Asset childAsset2 : children2) {
            // Children of asset2 that no child of asset1 mapped to are compared against null.
            if (!mappedAssets.values().contains(childAsset2)) {
                unmappedAssets2.add( childAsset2);
            }
        }
    }
    
    /**
     * For the specified asset, find the corresponding MAPPED asset from the set of
     * map targets for the specified mapping type.
     * 
     * @param asset asset to find a mapping for
     * @param mapTargets candidate assets
     * @param mappingType type of mapping between the two asset trees
     * @return the mapped asset, or null if none matches
     */
    private Asset findMappedAsset( Asset asset, List<Asset> mapTargets, MappingType mappingType) {
        // Check every child asset looking for the target of the mapping operation
        for( Asset mapTarget : mapTargets) {
            if (isMappedAsset(asset, mapTarget, mappingType)) {
                return mapTarget;
            }
        }
        return null;
    }
    
    /**
     * Determine whether the assets can be considered a mapping pair based on the 
     * type of mapping, and the pre-relationship between the assets.
     * 
     * @param asset asset referenced in master database tree
     * @param mapTarget asset referenced in compare target database tree
     * @param mappingType indicates the type of mapping between assets (same; asset1 is COPY of asset2, etc.)
     * @return TRUE if the assets are mapped, FALSE they are not
     */
    private boolean isMappedAsset(Asset asset, Asset mapTarget, MappingType mappingType) {
        switch ( mappingType) {
        case SAME_ASSET:
            return isSameAsset( asset, mapTarget);
        // In this mapping the second tree holds the copies, so the candidate from asset2's side is
        // passed as the copy.
        case COPY_OF_ASSET1:
            return isCopyOfAsset( mapTarget, asset);
        case COPY_OF_ASSET2:
            return isCopyOfAsset( asset, mapTarget);
        case COPIES_OF_SAME_ASSET:
            return isCopiedFromSameAsset( asset, mapTarget);
        // Unrelated trees never pair children, so all children on both sides are compared against
        // null.
        case UNRELATED:
            return false;
        default:
            return false;
        }
    }
    
    /**
     * Enumeration type used to identify the type of relationship between two assets:
     * 
     * It defines basic relationship between two assets (SAME, COPY, etc).
     */
    private enum MappingType {
        /** *
         * Same mapping indicates that the assets being compared represent the same object.
         */ 
        SAME_ASSET,
        /**
         * COPY of asset1 mapping indicates that asset #2 was copied from asset #1.
         */
        COPY_OF_ASSET1,
        /**
         * COPY of asset2 mapping indicates that asset #1 was copied from asset #2.
         */
        COPY_OF_ASSET2,
        /**
         * COPIES of same asset mapping indicates that asset #1 and asset #2
         * were copies of the same asset.
         */
        COPIES_OF_SAME_ASSET,
        /**
         * Unrelated assets.
         */
        UNRELATED;
    }

    /**
     * This method will determine the type of relationship between the two
     * assets being compared.
     * 
     * @param asset1 asset #1 in master (new version) database
     * @param asset2 asset #2 in compare (old version) database
     * @return the mapping type, UNRELATED if either asset is null
     */
    private MappingType getMappingType(Asset asset1, Asset asset2) {
    	
        if ((asset1 == null) || (asset2 == null))
        	return MappingType.UNRELATED;
        
        // Order matters. Identity is checked before either copy direction, and a shared original
        // is checked last.
        if (this.isSameAsset(asset1, asset2)) 
        	return MappingType.SAME_ASSET;
        
        if (this.isCopyOfAsset(asset2, asset1)) 
        	return MappingType.COPY_OF_ASSET1;
        
        if (this.isCopyOfAsset(asset1, asset2)) 
        	return MappingType.COPY_OF_ASSET2;
        
        if (this.isCopiedFromSameAsset(asset1, asset2)) 
        	return MappingType.COPIES_OF_SAME_ASSET;
                
        return MappingType.UNRELATED;
    }
        
    /**
     * This method will determine whether the two assets being compared
     * represent the SAME asset.
     * 
     * @param asset1 asset #1 in master (new version) database
     * @param asset2 asset #2 in compare (old version) database
     * @return TRUE if they represent the SAME object, FALSE if they are DIFFERENT
     */
    private boolean isSameAsset(Asset asset1, Asset asset2) {
    	TTVId asset1Id = asset1.getTTVId();
    	boolean same = false;
    	// Only asset1's identifier is checked for validity. An id of zero or below is therefore
    	// never the same asset, even when both ids are 0.
    	if (asset1Id.isValidIdentifier() && asset1Id.getId() == asset2.getId())
    		same = true;
       	return same;    	
    }

    /**
     * This method will determine whether one of the assets being compared
     * represents a COPY of the other asset.
     * 
     * @param copy asset expected to be the copy
     * @param original asset expected to be the original
     * @return TRUE if copy was copied from original, FALSE otherwise
     */
    private boolean isCopyOfAsset(Asset copy, Asset original) {
    	// A null original id means the asset is not a copy of anything.
    	Long originalID = copy.getOriginalAssetID();
        return (((originalID != null) && (originalID.longValue() == original.getId())));    	
    }
    
    /**
     * This method will determine whether both assets being compared represent
     * COPIES of the same original asset.
     * 
     * @param asset1 asset #1 to compare
     * @param asset2 asset #2 to compare
     * @return TRUE if both were copied from the same asset, FALSE otherwise
     */
    private boolean isCopiedFromSameAsset(Asset asset1, Asset asset2) {    
    	Long originalID1 = asset1.getOriginalAssetID();
    	Long originalID2 = asset2.getOriginalAssetID();
    	// Both ids must be non-null. Two assets with no original never count as copies of the same
    	// asset.
    	return (originalID1 != null) && originalID1.equals(originalID2);  
    }
        
}

package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.compare.AssetCompareReport;
import com.sysavio.metadatamanager.model.compare.AssetDifference;
import com.sysavio.metadatamanager.model.compare.FieldDifference;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a helper class that handles the actual comparison of assets.  This class is used to
 * compare two asset trees, or portions of two asset trees, in order to determine if any/all assets
 * in the two trees contain the same data.  It is typically used to check whether two different
 * copies of an asset contain the same exact data.  A copy of an asset may have the same values as
 * the original, it may have data that has been modified from or is missing from the original, or
 * it may be an entirely different asset.
 * <p/>
 * To perform a comparison of two asset trees (consider and compare all assets/fields of the two
 * trees), call the {@link #compare(Asset, Asset)} method.  This method returns an
 * {@link IAssetCompareReport} that details all of the differences between the two compared asset
 * trees.  If you only want to know if there are differences between the two asset trees, call the
 * {@link #isDifferent(Asset, Asset)} method, which returns true as soon as a difference is found
 * between the two compared asset trees.
 * <p/>
 * The {@link #compare(Asset, Asset, boolean)} and {@link #isDifferent(Asset, Asset, boolean)}
 * methods allow the comparison of related child assets to be switched off.
 * <br/><br/>
 * All methods in this class are completely thread-safe.
 */
class AssetComparator  {

	/**
	 * Compares the full trees, descendants included, and stops at the first difference found.
	 */
	public boolean isDifferent(Asset asset1, Asset asset2) {
		return isDifferent(asset1, asset2, true);
	}
	
	/**
	 * Runs the comparison in stop-at-first-difference mode. The result is true exactly when any
	 * field or child difference exists, and the detail collected is discarded.
	 */
	public boolean isDifferent(Asset asset1, Asset asset2, boolean recursive) {
		IAssetDifference difference = compareAssetTrees(asset1, asset2, recursive, false);
		
		return ((difference != null) ? true : false);
	}
	
	public IAssetCompareReport compare(Asset asset1, Asset asset2) {
		return compare(asset1, asset2, true);
	}
	
	/**
	 * A report is always returned. When the trees hold the same data its difference is null rather
	 * than the report being null.
	 */
	public IAssetCompareReport compare(Asset asset1, Asset asset2, boolean recursive) {
		AssetCompareReport report = new AssetCompareReport(asset1, asset2);
		
		//compare the asset trees.
		IAssetDifference difference = compareAssetTrees(asset1, asset2, recursive, true);
		report.setDifference(difference);
		
		return report;
	}
	
	/**
	 * Compares two asset trees and returns and asset difference set that contains
	 * detailed descriptions of the differences between the asset trees.  If the 
	 * asset trees contain the same data then a null value is returned.
	 */
	private IAssetDifference compareAssetTrees(Asset asset1, Asset asset2, boolean recursive, boolean getAll) {
		//get the mapping type between the root assets
		MappingType mappingType = getMappingType(asset1, asset2);
				
		//compare all of the assets in the two asset trees.
		return compareAssets(asset1, asset2, recursive, getAll, mappingType);
	}
	
	/**
	 * Compares two assets and all of their child descendants and returns an asset difference set
	 * describing the differences between them, or null if the assets and their children
	 * are equivalent.
	 */
	private IAssetDifference compareAssets(Asset asset1, Asset asset2, boolean recursive, boolean getAll, MappingType mappingType) {
		// Stays null unless a field or child difference is found, so null is the "no difference"
		// result all the way up the recursion.
		AssetDifference difference = null;
		
		//if the two assets are the same asset then we don't compare them.
		if (asset1 == asset2)
			return null;
				
		//compare the asset fields.
		Collection<IFieldDifference> fieldDifferences = compareFields(asset1, asset2, getAll);
		// An empty collection counts as no difference. compareFields never returns null, but the
		// null check keeps this line independent of that.
		boolean fieldsDifferent = ((fieldDifferences != null && fieldDifferences.size() > 0) ? true : false);
	
		//if we stop comparing on the first difference and fields are different then stop
		//comparing the two assets.
		if (!getAll && fieldsDifferent) {
			//create the asset difference report
			difference = new AssetDifference(asset1, asset2);
			// On this early return the child difference collection is never set, so callers get
			// field differences only.
			difference.setFieldDifferences(fieldDifferences);			
			
			//return the asset difference report
			return difference;
		}
		
		//compare all child assets
		Collection<IAssetDifference> childDifferences = null;
		boolean childrenDifferent = false;
		// With recursion off, childDifferences stays null and is stored as null in the report, not
		// as an empty collection.
		if (recursive) {
			childDifferences = compareRelations(asset1, asset2, getAll, mappingType);
			childrenDifferent = ((childDifferences != null && childDifferences.size() > 0) ? true : false);
		}
		
		//if there are field differences or child asset differences then build
		//an asset difference set that handles this.
		if (fieldsDifferent || childrenDifferent) {
			//create the asset difference report
			difference = new AssetDifference(asset1, asset2);
			
			//add the differences to the report.
			difference.setFieldDifferences(fieldDifferences);
			difference.setChildAssetDifferences(childDifferences);
		}
		
		//the difference set is still null if no differences were found.
		return difference;
	}
	
	/**
	 * Compares a set of fields for two assets and returns a collection of field difference
	 * sets that describe the differences in the fields between the two assets.
	 * 
	 * Returns an empty collection if there are no differences in field data between the two assets.
	 */
	private Collection<IFieldDifference> compareFields(Asset asset1, Asset asset2, boolean getAll) {
		//get the fields of the two assets and create a map to quickly lookup fields
		Collection<IFieldDifference> differences = new HashSet<>();
		// Fields are keyed by xpath with indices. If two fields share a key, the later one wins
		// and the earlier is never compared.
		Map<String, Field> assetFieldMap1 = buildAssetFieldMap(asset1);
		Map<String, Field> assetFieldMap2 = buildAssetFieldMap(asset2);
		String value1, value2;
		
		//compile a combined set of all of the field xpaths for the two asset field maps.
		Set<String> allNames = new HashSet<>();
		// The union of both key sets means a field present on only one side is still compared,
		// against a null value.
		allNames.addAll(assetFieldMap1.keySet());
		allNames.addAll(assetFieldMap2.keySet());
		
		//compare all of the field names.
		Field field1, field2;
		for (String fieldName : allNames) {
			//get the fields from both asset maps
			field1 = assetFieldMap1.get(fieldName);
			field2 = assetFieldMap2.get(fieldName);
			
			//get the value from both fields
			value1 = getFieldValue(field1);
			value2 = getFieldValue(field2);
			
			if (isMatchingValue(value1, value2))
				continue; //the values match, fields are the same.
			else {
				//the fields were different, create the field difference set and
				//add it to the differences collection.
				FieldDifference difference = new FieldDifference(field1, field2);
				// Differences are kept in a HashSet, so when stopping early, which difference is
				// found first follows HashSet iteration order.
				differences.add(difference);
				
				//should we continue looking for differences?
				if (!getAll)
					break; //no, return right away.
			}
		}
		
		//return the differences collection.
		return differences;
	}

	/**
	 * Creates a map of an assets fields keyed by the fields full xpath expression.
	 */
	private Map<String, Field> buildAssetFieldMap(Asset asset) {
		Map<String, Field> fieldMap = new HashMap<>();
		
		//get the field collection for the asset.
		if (asset != null && asset.getFields() != null) {
			for (Field field : asset.getFields()) {
				//put the field into the map keyed by the field xpath
				String qualifiedFieldName = field.getTtvXPathWithIndices();
				fieldMap.put(qualifiedFieldName, field);
			}
		}
		
		return fieldMap;
	}
	
	/**
	 * Gets the value of a field from the field object.  If the field is null or if its
	 * value is an empty string, a null value is returned.
	 */
	private String getFieldValue(Field field) {
		//get the value from the field
		String value = ((field != null) ? field.getValue() : null);
		
		//check if we've got an empty string value
		if (value != null && value.length() == 0)
			value = null;
		
		return value;
	}
	
	/**
	 * Compare two field values to see if they match.
	 */
	private boolean isMatchingValue(String value1, String value2) {
		// Two nulls match through the identity test. A null never matches a non-null value.
		return ((value1 == value2 || (value1 != null && value1.equals(value2))) ? true : false);
	}
	
	/**
	 * Helper method that handles the comparison of the child assets of two parent assets.
	 * 
	 * @param asset1 the first asset in the comparison.
	 * @param asset2 the second asset in the comparison.
	 * @param getAll if true then continue comparing the assets even after a difference is found.  If false then stop
	 *   comparing the assets on the first difference.
	 * @param mappingType how the child assets of the two parent assets are mapped to each other.
	 * 
	 * @return returns a collection of asset difference sets that describe the differences between
	 *   any child assets, or an empty collection if the child assets have the same data.
	 */
	private Collection<IAssetDifference> compareRelations(Asset asset1, Asset asset2, boolean getAll, MappingType mappingType) {
		Collection<IAssetDifference> differences = new HashSet<>();
		
		//map the child assets from the two parent assets.
		Map<Asset, Asset> mappedAssets = new HashMap<>();
		Set<Asset> unmappedAssets1 = new HashSet<>();
		Set<Asset> unmappedAssets2 = new HashSet<>();
		// Each immediate child ends up in exactly one place: as a key or value of mappedAssets, or
		// in one of the two unmapped sets.
		mapRelations(asset1, asset2, mappingType, 
			mappedAssets, unmappedAssets1, unmappedAssets2);
		
		//compare each of the two mapped child assets
		for (Asset childAsset1 : mappedAssets.keySet()) {
			Asset childAsset2 = mappedAssets.get(childAsset1);
			
			//compare the child assets.
			compareChildAssets(childAsset1, childAsset2, getAll, mappingType, differences);
			
			//should we continue comparing assets?
			if (!getAll && differences.size() > 0)
				return differences; //no, return the differences found.
		}
		
		//add all unmapped child assets from childAssets1 to the differences set.
		for (Asset childAsset1 : unmappedAssets1) {
			//compare the child assets.  Child1 has value but child2 is null
			compareChildAssets(childAsset1, null, getAll, mappingType, differences);
			
			//should we continue comparing assets?
			if (!getAll && differences.size() > 0)
				return differences; //no, return the differences found.
		}
		
		//add all unmapped child assets from childAssets2 to the differences set. 
		for (Asset childAsset2 : unmappedAssets2) {
			//compare the child assets.  Child1 is null but child2 has value.
			compareChildAssets(null, childAsset2, getAll, mappingType, differences);
			
			//should we continue comparing assets?
			if (!getAll && differences.size() > 0)
				return differences; //no, return the differences found.
		}
		
		//return the asset difference sets collection.
		return differences;
	}

	/**
	 * Helper method that handles the comparison of two child assets, or the comparison 
	 * of one child asset against a missing value.
	 */
	private void compareChildAssets(Asset asset1, Asset asset2, boolean getAll, MappingType mappingType, Collection<IAssetDifference> childDifferences) {
		//compare the child assets.
		IAssetDifference difference = compareAssets(asset1, asset2, true, getAll, mappingType);
		
		if (difference != null)
			childDifferences.add(difference);
	}
	
	/**
	 * Attempts to map the immediate children of asset1 to the immediate children of asset2.
	 */
	private void mapRelations(Asset asset1, Asset asset2, MappingType mappingType, 
			Map<Asset, Asset> mappedAssets, Set<Asset> unmappedAssets1, Set<Asset> unmappedAssets2) {
		//get child assets for both parent assets
		List<Asset> children1 = ((asset1 != null) ? asset1.getImmediateChildren() : new ArrayList<Asset>());
		List<Asset> children2 = ((asset2 != null) ? asset2.getImmediateChildren() : new ArrayList<Asset>());
		
		//map the children of asset1 to the children of asset2
		for (Asset childAsset1 : children1) {
			// Mapped targets are not removed from children2, so one child of asset2 can be matched
			// by several children of asset1.
			Asset mappedAsset = findMappedAsset(childAsset1, children2, mappingType);
			if (mappedAsset != null)
				mappedAssets.put(childAsset1, mappedAsset);
			else
				unmappedAssets1.add(childAsset1);
		}
		
		//determine the assets from the children2 collection that were not mapped.
		for (Asset childAsset2 : children2)
			if (!mappedAssets.values().contains(childAsset2))
				unmappedAssets2.add(childAsset2);
	}
	
	/**
	 * Finds the mapped asset for the specified asset by searching the map targets
	 * for the first asset that maps to it, or returns null if there is none.
	 */
	private Asset findMappedAsset(Asset asset, List<Asset> mapTargets, MappingType mappingType) {
		
		for (Asset mapTarget : mapTargets) {
			if (isMappedAsset(asset, mapTarget, mappingType))
				return mapTarget; //yes, return the mapped asset.
		} //end of for
				
		return null;
	}
	
	/**
	 * Returns true if the two assets can be mapped to each other according to the mapping type.
	 */
	private boolean isMappedAsset(Asset asset, Asset mapTarget, MappingType mappingType) {
		
		//now use the mapping type to determine whether the two assets can be mapped or not.
		switch (mappingType) {
		// Tree-1 children are passed first, so the copy checks swap arguments to keep the root
		// direction. For COPY_OF_ASSET1, the tree-2 child must be a copy of the tree-1 child.
		case SAME_ASSET :
			return isSameAsset(asset, mapTarget);
		case COPY_OF_ASSET1 :
			return isCopyOfAsset(mapTarget, asset);
		case COPY_OF_ASSET2 :
			return isCopyOfAsset(asset, mapTarget);
		case COPIES_OF_SAME_ASSET :
			return isCopiedFromSameAsset(asset, mapTarget);
		// Unrelated roots map no children at all. Every child is then reported as present on one
		// side only.
		case UNRELATED :
			return false;
		default :
			return false;
		}
	}
	
	/**
	 * Determines the mapping type between the two root assets being compared.  The
	 * same mapping type is used to map the child assets of the two trees.
	 */
	private MappingType getMappingType(Asset asset1, Asset asset2) {
		//if one of the assets is null then they are not mapped.
		if (asset1 == null || asset2 == null)
			return MappingType.UNRELATED;
			
		//are the two assets the same asset?
		if (isSameAsset(asset1, asset2))
			return MappingType.SAME_ASSET;
		
		//is asset2 a copy of asset1?
		if (isCopyOfAsset(asset2, asset1))
			return MappingType.COPY_OF_ASSET1; //asset1 is the original

		//is asset1 a copy of asset2?
		if (isCopyOfAsset(asset1, asset2))
			return MappingType.COPY_OF_ASSET2; //asset2 is the original
		
		//are the assets' copies of the same original asset?
		if (isCopiedFromSameAsset(asset1, asset2))
			return MappingType.COPIES_OF_SAME_ASSET; //they are copies of the same asset.
		
		//the assets are not a match
		return MappingType.UNRELATED;
	}
	
	/**
	 * Returns whether the two assets are the same asset?
	 * 
	 * @return true if asset1 has a valid TTV id equal to asset2's id, false otherwise.
	 */
	private boolean isSameAsset(Asset asset1, Asset asset2) {
		//get the ttvid from the asset1 object
		TTVId asset1Id = (TTVId)asset1.getTTVId();
		
		//check for equality to asset2's id.
		return ((asset1Id.isValidIdentifier() && asset1Id.getId() == asset2.getId()) ? true : false);
	}
	
	/**
	 * Checks whether the copy object's original asset reference points to the original asset.
	 */
	private boolean isCopyOfAsset(Asset copy, Asset original) {
		//get the original asset id from the copy asset object.
		Long originalID = copy.getOriginalAssetID();
		
		//The copy asset's original asset reference must match the original asset's id value.
		return ((originalID != null && originalID.longValue() == original.getId()) ? true : false);
	}
	
	/**
	 * Checks to see if the two assets were copied from the same original asset.  In this
	 * scenario asset 1 may be a copy of the original asset, and asset 2 may be a separate
	 * copy of the original asset.
	 */
	private boolean isCopiedFromSameAsset(Asset asset1, Asset asset2) {
		//get the original assets' ids for the two copies.
		Long originalID1 = asset1.getOriginalAssetID();
		// Two assets that both lack an original reference are not treated as copies of the same
		// asset.
		Long originalID2 = asset2.getOriginalAssetID();
		
		//Both copies must reference the same original asset id.
		return ((originalID1 != null && originalID1.equals(originalID2)) ? true : false);
	}
	
	/**
	 * Defines how two assets are mapped together for comparison purposes.
	 */
	private enum MappingType {
		/**
		 * Computed once from the two roots and then applied unchanged to every level of child
		 * mapping.
		 */
		SAME_ASSET,           //the assets directly reference the same asset id
		COPY_OF_ASSET1,       //asset 2 is a copy of all or part of asset 1
		COPY_OF_ASSET2,       //asset 1 is a copy of all or part of asset 2
		COPIES_OF_SAME_ASSET, //both assets are copies of the same original asset
		UNRELATED             //the assets are not really related to each other.
	}

}

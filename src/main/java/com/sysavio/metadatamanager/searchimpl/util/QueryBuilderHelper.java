package com.sysavio.metadatamanager.searchimpl.util;

/**
 * Helper class for working with qualified asset type paths when building queries.
 *
 */
public class QueryBuilderHelper {

	/**
	 * second level asset path is built as specName/assetType/assetType
	 */
	public static int SECOND_LEVEL_ASSET_SIZE = 3;
	
	/**
	 * Both positions count back from the end of the split path: 1 is the last segment and 2 the
	 * one before it.
	 */
	public static int LEAF_LEVEL_ASSET_TYPE_POSITION = 1; 
	public static int IMMEDIATE_PARENT_LEVEL_ASSET_TYPE_POSITION = 2;
	
	public static String XPATH_DELIMITER = "/";

	/**
	 * True only for exactly three "/" segments, e.g. "spec/A/B". Null or blank gives false.
	 * Trailing empty segments are dropped by split, so "spec/A/" counts as two.
	 */
	public static boolean isSecondLevelSearch ( String assetType )
	{
		
		if ( assetType == null || assetType.trim().isEmpty() )
		{
			return false;
		}
		
		String [] assetTypeQualifiedPath = assetType.split("/");
		if(assetTypeQualifiedPath.length == SECOND_LEVEL_ASSET_SIZE)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Overwrites the split array in place: index 0 becomes the leaf and index 1 the immediate
	 * parent. For example, "s/A/B" gives ["B","A","B"] and "A/B" gives ["B","A"]. Null or blank
	 * gives an empty array.
	 */
	public static String [] getAssetTypeLineage ( String assetType )
	{
		if ( assetType == null || assetType.trim().isEmpty() )
		{
			return new String [0];
		}
		
		String [] assetTypeQualifiedPath = assetType.split("/");
		
		//leaf node, read before the parent may be written over it
		String leaf = assetTypeQualifiedPath[ assetTypeQualifiedPath.length - LEAF_LEVEL_ASSET_TYPE_POSITION ];
		//second node is immediate parent
		if ( assetTypeQualifiedPath.length > 1 )
		{
			assetTypeQualifiedPath[1] = assetTypeQualifiedPath[ assetTypeQualifiedPath.length - IMMEDIATE_PARENT_LEVEL_ASSET_TYPE_POSITION ];
		}
		assetTypeQualifiedPath[0] = leaf;
		
		return assetTypeQualifiedPath;
	}

	
	
}

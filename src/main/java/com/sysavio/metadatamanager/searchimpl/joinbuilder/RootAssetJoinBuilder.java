package com.sysavio.metadatamanager.searchimpl.joinbuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * 
 * a v2 table computed by first resolving rootId on the asset table based on rootId property
 * In this computation External ASSET table is referenced

 *
 */
public class RootAssetJoinBuilder implements IJoinBuilder{
		
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	/**
	 * Both sides use the asset id column resolved on Asset, so both aliases must name asset
	 * tables. Aliases m and r give "m.<id> = r.<id>".
	 */
	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		
		//<main Asset table alias>.<<<ID:bigint>> = <root Asset table alias>.<<<ID:bigint>>
	

		return mainTableAlias + QueryConstants.PERIOD 	+ dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString())
				+ QueryConstants.SPACE + QueryOperators.EQUAL.toString() + QueryConstants.SPACE 
				+ joinableTableAlias + QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString());
	}

	
}

package com.sysavio.metadatamanager.searchimpl.joinbuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.FieldSearchKey;
import com.sysavio.metadatamanager.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * 
 * a v2 table computed by first resolving forAssetId on the FIELD table based on fields property
 * In this computation External FIELD table is referenced

 *
 */
public class AssetFieldJoinBuilder implements IJoinBuilder{
		
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	/**
	 * The main alias must be the asset table and the joinable alias the field table. With aliases
	 * a and f this gives "a.<asset id> = f.<parent asset>". Swapping the aliases pairs each column
	 * with the wrong table.
	 */
	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		StringBuilder joinClause =  new StringBuilder();
		
		//<Asset table alias>.<<Id:bigint Id of the asset>> = <Field table alias>.<<<parentAssetId:bigint>>
		
		joinClause.append(mainTableAlias + QueryConstants.PERIOD 	+ dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString()) 
											+ QueryConstants.SPACE + QueryOperators.EQUAL.toString() + QueryConstants.SPACE 
											+ joinableTableAlias + QueryConstants.PERIOD + dbNamefinder.getColumnName(Field.class, FieldSearchKey.PARENT_ASSET.toString()));
		
		
		return joinClause.toString();
	}

	
}

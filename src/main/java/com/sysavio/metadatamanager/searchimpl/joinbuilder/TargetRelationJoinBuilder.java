package com.sysavio.metadatamanager.searchimpl.joinbuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.RelationSearchKey;
import com.sysavio.metadatamanager.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * 
 * a v2 table computed by first resolving targetAssetid on the relation table based on targetAssetId property
 * In this computation External TARGET RELATION table is referenced
 *
 */
public class TargetRelationJoinBuilder implements IJoinBuilder {
	
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	/**
	 * The main alias must be the relation table and the joinable alias the asset table. Aliases r
	 * and a give "r.<target asset> = a.<asset id>".
	 */
	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		//<Relation table alias>.<<<targetAssetId>>  = <Asset table alias>.<<<Id>>
	
		String joinClause = mainTableAlias + QueryConstants.PERIOD +  dbNamefinder.getColumnName(Relation.class, RelationSearchKey.TARGET_ASSET_ID.toString()) 
									+ QueryConstants.SPACE		+ QueryOperators.EQUAL + QueryConstants.SPACE + joinableTableAlias 
									+ QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString());
		
		
		return joinClause.toString();
	}

}

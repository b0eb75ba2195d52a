/*
 * Builds an equality join condition of the form main.<relation target column> = joinable.AssetId.
 * The left column is resolved through DBNameFinder from the Relation property targetAsset. The
 * right column name is fixed text, so the joinable table needs a column literally named AssetId.
 */
package com.sysavio.metadatamanager.searchimpl.joinbuilder;

import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.search.RelationSearchKey;
import com.sysavio.metadatamanager.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * Join between any table with targetAssetid and Asset table
 */
public class TargetAssetIdRelationJoinBuilder implements IJoinBuilder {
	
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		//<Relation table alias>.<<<targetAssetId>>  = <joinable table alias>.AssetId

		StringBuffer sb = new StringBuffer(mainTableAlias);
		sb.append(QueryConstants.PERIOD);
		sb.append(dbNamefinder.getColumnName(Relation.class, RelationSearchKey.TARGET_ASSET_ID.toString()));
		sb.append(QueryConstants.SPACE);
		// Appending the enum uses its toString, giving "=" between the SPACE constants.
		sb.append(QueryOperators.EQUAL);
		sb.append(QueryConstants.SPACE);
		sb.append(joinableTableAlias);
		sb.append(QueryConstants.PERIOD);
		sb.append("AssetId");
								
		return sb.toString();
	}

}

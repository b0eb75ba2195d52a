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
 * a V2 table computed by first resolving ownerAssetId on the AO RELATION table based on ownerAssetId property
 * In this computation External table AO RELATION is referenced
 *
 * Note: This implementation is used on searching immediate owner relations of a subject
 */
public class ImmediateOwnerRelationJoinBuilder implements IJoinBuilder {
	
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	/**
	 * The main alias is the relation table and the joinable alias the asset table. The owning
	 * asset column is compared with the asset's own id, so only the direct owner matches.
	 * OwnerRelationJoinBuilder compares with the root column instead.
	 */
	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		//<Relation table alias>.<<<ownerAssetId:bigint>>  = <Asset table alias>.<<<Id:bigint Id of the asset>>
	
		String joinClause = mainTableAlias + QueryConstants.PERIOD +  dbNamefinder.getColumnName(Relation.class, RelationSearchKey.OWNING_ASSET_ID.toString()) 
									+ QueryConstants.SPACE		+ QueryOperators.EQUAL + QueryConstants.SPACE + joinableTableAlias 
									+ QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString());
		
		
		return joinClause.toString();
	}

}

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
 * In this computation External table OWNERRELATION is referenced

 *
 */
public class OwnerRelationJoinBuilder implements IJoinBuilder {
	
	private DBNameFinder dbNamefinder = DBNameFinder.getInstance();

	/**
	 * The owning asset column is compared with the asset's root column, not its id. Every asset
	 * whose root is the owner therefore matches. With aliases r and a this gives "r.<owner> =
	 * a.<root>".
	 */
	@Override
	public String getJoin(String mainTableAlias, String joinableTableAlias) {
		
		//<Relation table alias>.<<<ownerAssetId:bigint>>  = <Asset table alias>.<<<Root>>
	
		String joinClause = mainTableAlias + QueryConstants.PERIOD +  dbNamefinder.getColumnName(Relation.class, RelationSearchKey.OWNING_ASSET_ID.toString()) 
									+ QueryConstants.SPACE		+ QueryOperators.EQUAL + QueryConstants.SPACE + joinableTableAlias 
									+ QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString());
		
		
		return joinClause.toString();
	}

}

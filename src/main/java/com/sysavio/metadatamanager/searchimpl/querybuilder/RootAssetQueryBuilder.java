/*
 * Reuses the asset query building of AssetQueryBuilder, but reads the asset table under alias "r"
 * and projects only the asset root column. Its wrapNotInQuery produces a complete SELECT over a
 * second reference to the asset table, aliased "root", so the outer and inner references stay
 * distinct. The caller's inner query is embedded unchanged inside the NOT IN parentheses.
 */
package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;

public class RootAssetQueryBuilder
	extends AssetQueryBuilder
	implements IQueryBuilder 
	{

	/**
	 * Define alias.
	 */
	private String ALIAS = "r";
	
	/**
	 * Not in alias.
	 */
	private String NOT_IN_ALIAS = "root";
	
	@Override
	public String getPartialFromClause() 
	{
		// The fragment is the asset table name followed by "r", matching getAlias so conditions
		// built against getAlias refer to this table.
		return dbNamefinder.getTableName( Asset.class ) + QueryConstants.SPACE + ALIAS; 
	}

	@Override
	public String getSelectProperties(boolean idOnly, String assetSelectAlias, boolean selectOtherProperties)
	{
		return 
				dbNamefinder.getColumnName( Asset.class, AssetSearchKey.ASSET_ROOT.toString() ) +
				QueryConstants.AS + 
				assetSelectAlias;	// only the asset root column is selected, under the given alias
	}

	@Override
	public String getAlias() 
	{
		return ALIAS;
	}

	/**
	 * Returns asset ids, under selectAlias, of rows whose state column equals 1, whose root column
	 * is tested with QueryConstants.NULL, and whose id is NOT IN innerQuery; innerQuery must
	 * select a single id-compatible column for the NOT IN to be valid SQL.
	 */
	@Override
	public String wrapNotInQuery( String selectAlias, String assetType, String innerQuery )
	{
		StringBuilder notQueryBuilder = new StringBuilder();
		notQueryBuilder.append(  
				QueryConstants.SELECT +
				  NOT_IN_ALIAS + QueryConstants.PERIOD + dbNamefinder.getColumnName( Asset.class, AssetSearchKey.ASSET_ID.toString() ) +
				  QueryConstants.AS + selectAlias + QueryConstants.SPACE +
				QueryConstants.FROM + QueryConstants.SPACE + dbNamefinder.getTableName( Asset.class ) +
				  QueryConstants.SPACE + NOT_IN_ALIAS + QueryConstants.SPACE +
				QueryConstants.WHERE + QueryConstants.SPACE +
				  NOT_IN_ALIAS + QueryConstants.PERIOD + dbNamefinder.getColumnName( Asset.class, AssetSearchKey.ASSET_STATE.toString() ) + QueryOperators.EQUAL + 
				  "1" + QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE +
				  dbNamefinder.getColumnName( Asset.class, AssetSearchKey.ASSET_ROOT.toString() ) + QueryConstants.NULL + JoinOperator.AND + QueryConstants.SPACE +
				  NOT_IN_ALIAS + QueryConstants.PERIOD + dbNamefinder.getColumnName( Asset.class, AssetSearchKey.ASSET_ID.toString() ) + QueryConstants.SPACE +
				  QueryOperators.NOTIN + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS +
			    innerQuery +
			    QueryConstants.END_PARENTHESIS
		);
			

		return notQueryBuilder.toString(); 
	}
	
}

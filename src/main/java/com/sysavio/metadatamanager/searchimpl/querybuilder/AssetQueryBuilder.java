package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.ImmediateOwnerRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.OwnerRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.TargetRelationJoinBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the AssetQueryBuilder class. This is used to build queries which are
 * based on fields in the Asset object 
 */
public class AssetQueryBuilder implements IQueryBuilder{

    //name of the alias used by the asset table
    private String ALIAS = "a";
    
    //name of the alias used by the asset table if we do not want to return all results that asset search based on
    private String NOT_IN_ALIAS = "asset";

    //name used as an alias for select columns
    public String SELECT_ALIAS_NAME = "assetId";

    //builder for the parent relation table queries
    private ParentRelationQueryBuilder parentRelationQueryBuilder;

    //builder for the relation table queries
    private RelationQueryBuilder relationQueryBuilder;

    //joinBuilder for joining on the relation table where owner of the relation is joined on
    private OwnerRelationJoinBuilder ownerJoinBuilder;

    //joinBuilder for joining on the relation table where target of the relation is joined on
    private TargetRelationJoinBuilder targetJoinBuilder;

    protected DBNameFinder dbNamefinder;
    
    /**
     * Instance variables needed for converting Object names to db column and table names with aliases
     */
    public AssetQueryBuilder() {
        dbNamefinder = DBNameFinder.getInstance();
        relationQueryBuilder = new RelationQueryBuilder();
        ownerJoinBuilder = new OwnerRelationJoinBuilder();
        targetJoinBuilder = new TargetRelationJoinBuilder();
        parentRelationQueryBuilder = new ParentRelationQueryBuilder();
    }
    
    /**
     * Builds the query which will be used in the select statement for returning the 
     * properties of the asset. The id (or root) column is always included in the return,
     * the asset state is optional
     * @param isAssetSearch, if true the asset id is selected, otherwise the asset root
     * @return String, specific format needed for the requirements of the query
     */
    public String getSelectProperties(boolean isAssetSearch, String assetSelectAlias, boolean selectAssetState) {
        StringBuilder selectClause = new StringBuilder();
       
        if(isAssetSearch) {
            selectClause.append(ALIAS + QueryConstants.PERIOD
                    + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString())
                    + QueryConstants.AS + assetSelectAlias);
        }
        else {
            selectClause.append(ALIAS + QueryConstants.PERIOD
                    + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString())
                    + QueryConstants.SPACE + QueryConstants.AS + QueryConstants.SPACE + assetSelectAlias);
        }
        
        if(selectAssetState) {
            selectClause.append(QueryConstants.COMMA
                    + ALIAS + QueryConstants.PERIOD
                    + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_STATE.toString()));
        }
        
        return selectClause.toString();
    }
    
    /**
     * This returns the table name of the Asset Table with its alias, 
     * need by other builders to implement their own query
     * @return
     */
    public String getPartialFromClause() {
        return dbNamefinder.getTableName(Asset.class) + QueryConstants.SPACE + getAlias();
    }
    
    /**
     * Gets default conditions from getDefaultConditions, which in our case is just the 
     * state of the Asset, and then adds the filter being passed in to the final query. 
     * only String-based filters are currently supported.
     * @param filters
     * @param operator, applied to all filters
     * @return
     */
    public String getPartialWhereClause(Map<String,String> filters, LogicalOperator operator) {
        StringBuilder whereClause = new StringBuilder();
        
        whereClause.append(getDefaultConditions(getAlias()));
        
        Iterator<Map.Entry<String,String>> iter = filters.entrySet().iterator();
        
        //Builds the where clause of the query, adds all the filters
        while(iter.hasNext()) {
            whereClause.append(QueryConstants.SPACE);
            whereClause.append(JoinOperator.AND);
            whereClause.append(QueryConstants.SPACE); 
            Map.Entry<String,String> entry = iter.next();
            whereClause.append(getAlias() + QueryConstants.PERIOD + entry.getKey()
                    + QueryConstants.SPACE + QueryOperators.lookUp(operator.toString()) + QueryConstants.SPACE);
            
            if(operator != LogicalOperator.ISNULL && operator != LogicalOperator.ISNOTNULL) {
                if(operator == LogicalOperator.IN || operator == LogicalOperator.NOTIN) {
                    whereClause.append(QueryConstants.SPACE + QueryConstants.START_PARENTHESIS
                            + entry.getValue() + QueryConstants.END_PARENTHESIS );
                }
                else {
                    whereClause.append(entry.getValue());
                }
            }
        }
        
        return whereClause.toString();
    }
    
    @Override
    public String getAlias() {
        return ALIAS;
    }
    
    /**
     * There are searches which need to get a number of results as possible up till the limit,
     * (For example we need to find all asset which do not have a associated asset), and we can not avoid using
     * a NOT IN query which will violate the "first page, first result" requirement.
     * There for rather than using the proper or getSearchSubQuery function this is used on its own
     * @param selectAlias
     * @param assetType
     * @param innerQuery
     * @return
     */
    public String wrapNotInQuery(String selectAlias, String assetType, String innerQuery) {
        StringBuilder notQueryBuilder = new StringBuilder();
        
        String selectColumn;
        
        //root types are selected by their own id, all others by their root
        if(assetType.contains(AssetSearchKey.ROOT_TYPE.toString())) {
            selectColumn = AssetSearchKey.ASSET_ID.toString();
        }else {
            selectColumn = AssetSearchKey.ASSET_ROOT.toString();
        }
        
        // SELECT FROM clause
        notQueryBuilder.append(QueryConstants.SELECT
                + NOT_IN_ALIAS + QueryConstants.PERIOD
                + dbNamefinder.getColumnName(Asset.class, selectColumn)
                + QueryConstants.AS + selectAlias
                + QueryConstants.SPACE + QueryConstants.FROM + QueryConstants.SPACE
                + dbNamefinder.getTableName(Asset.class) + QueryConstants.SPACE + NOT_IN_ALIAS);
        
        if(!assetType.contains(AssetSearchKey.ROOT_TYPE.toString())) {
            notQueryBuilder.append( QueryConstants.COMMA + QueryConstants.SPACE
                    + relationQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);
        }

        // WHERE clause
        notQueryBuilder.append(QueryConstants.SPACE + QueryConstants.WHERE + QueryConstants.SPACE + NOT_IN_ALIAS + QueryConstants.PERIOD
                + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_STATE.toString()) + QueryOperators.EQUAL
                + "1" + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + NOT_IN_ALIAS + QueryConstants.PERIOD + AssetSearchKey.ASSET_TYPE.toString() + QueryConstants.SPACE
                + QueryOperators.IN + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS
                + assetType + QueryConstants.END_PARENTHESIS +  QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + NOT_IN_ALIAS + QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, selectColumn) + QueryConstants.SPACE
                + QueryOperators.NOTIN + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS
                + innerQuery + QueryConstants.END_PARENTHESIS);

        if(!assetType.contains(AssetSearchKey.ROOT_TYPE.toString())) {
            notQueryBuilder.append( QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE
                    + relationQueryBuilder.getPartialWhereClause() + QueryConstants.SPACE
                    + JoinOperator.AND + QueryConstants.SPACE
                    + ownerJoinBuilder.getJoin(relationQueryBuilder.getAlias(), NOT_IN_ALIAS) + QueryConstants.SPACE
                    + JoinOperator.AND + QueryConstants.SPACE
                    + targetJoinBuilder.getJoin(relationQueryBuilder.getAlias(), NOT_IN_ALIAS));
        }
        
        return notQueryBuilder.toString();
    }
    
    /**
     * There are searches which need to get a number of results as possible up till the limit,
     * (For example we need to find all asset which do not have a associated asset), and we can not avoid using
     * a NOT IN query which will violate the "first page, first result" requirement.
     * There for rather than using the proper or getSearchSubQuery function this is used on its own
     * The wrapSecondLevelNotInQuery is similar to the wrapNotInQuery, but goes up one level through
     * a parent asset of the given parent asset type.
     * @param selectAlias
     * @param assetType
     * @param parentAssetType
     * @param innerQuery
     * @return
     */
    public String wrapSecondLevelNotInQuery(String selectAlias, String assetType, String parentAssetType, String innerQuery) {
        ParentAssetQueryBuilder parentAssetQueryBuilder = new ParentAssetQueryBuilder();
        StringBuilder notQueryBuilder = new StringBuilder();
        
        String selectColumn;
        
        //root types are selected by their own id, all others by their root
        if(assetType.contains(AssetSearchKey.ROOT_TYPE.toString())) {
            selectColumn = AssetSearchKey.ASSET_ID.toString();
        }else {
            selectColumn = AssetSearchKey.ASSET_ROOT.toString();
        }
        
        // SELECT FROM clause
        notQueryBuilder.append(QueryConstants.SELECT
                + NOT_IN_ALIAS + QueryConstants.PERIOD
                + dbNamefinder.getColumnName(Asset.class, selectColumn)
                + QueryConstants.AS + selectAlias
                + QueryConstants.SPACE + QueryConstants.FROM + QueryConstants.SPACE
                + dbNamefinder.getTableName(Asset.class) + QueryConstants.SPACE + NOT_IN_ALIAS);

        notQueryBuilder.append( QueryConstants.COMMA + QueryConstants.SPACE
                + relationQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);

        notQueryBuilder.append( QueryConstants.COMMA + QueryConstants.SPACE
                + parentRelationQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);

        notQueryBuilder.append( QueryConstants.COMMA + QueryConstants.SPACE
                + parentAssetQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);
        
        // WHERE clause - the outer query
        notQueryBuilder.append(QueryConstants.SPACE + QueryConstants.WHERE + QueryConstants.SPACE + NOT_IN_ALIAS + QueryConstants.PERIOD
                + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_STATE.toString()) + QueryOperators.EQUAL
                + "1" + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + NOT_IN_ALIAS + QueryConstants.PERIOD + AssetSearchKey.ASSET_TYPE.toString() + QueryConstants.SPACE
                + QueryOperators.IN + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS
                + assetType + QueryConstants.END_PARENTHESIS +  QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + NOT_IN_ALIAS + QueryConstants.PERIOD + dbNamefinder.getColumnName(Asset.class, selectColumn) + QueryConstants.SPACE
                + QueryOperators.NOTIN + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS
                + innerQuery + QueryConstants.END_PARENTHESIS);

        //joins the parent relation to the parent asset of the given type
        ImmediateOwnerRelationJoinBuilder immediateOwner = new ImmediateOwnerRelationJoinBuilder();
        Map<String,String> parentAssetTypeFilter = new HashMap<String,String>();
        parentAssetTypeFilter.put(AssetSearchKey.ASSET_TYPE.toString(), QueryConstants.QUOTE + parentAssetType + QueryConstants.QUOTE);
        
        notQueryBuilder.append( QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE
                + parentRelationQueryBuilder.getPartialWhereClause() + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + parentAssetQueryBuilder.getPartialWhereClause(parentAssetTypeFilter, LogicalOperator.IN)  + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + immediateOwner.getJoin(parentRelationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias())  + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + targetJoinBuilder.getJoin(parentRelationQueryBuilder.getAlias(), NOT_IN_ALIAS));

        //joins the relation between the selected asset and the parent asset
        notQueryBuilder.append( QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE
                + relationQueryBuilder.getPartialWhereClause() + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + ownerJoinBuilder.getJoin(relationQueryBuilder.getAlias(), NOT_IN_ALIAS) + QueryConstants.SPACE
                + JoinOperator.AND + QueryConstants.SPACE
                + targetJoinBuilder.getJoin(relationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias()));

        return notQueryBuilder.toString();
    }
    
    public String getDefaultConditions(String condAlias){
        return condAlias + QueryConstants.PERIOD
                + dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_STATE.toString()) + QueryConstants.SPACE + QueryOperators.EQUAL.toString()
                + QueryConstants.SPACE +  AssetState.ACTIVE.ordinal() ;
    }
}

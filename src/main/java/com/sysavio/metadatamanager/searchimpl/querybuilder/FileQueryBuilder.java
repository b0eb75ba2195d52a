package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.FileInfo;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.ImmediateOwnerRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.TargetAssetIdRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.TargetRelationJoinBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;

import java.util.Iterator;

public class FileQueryBuilder implements IQueryBuilder {
    private static final String MATCHING_FILE_ASSETS_ALIAS = "matchingFileAsset";
    private static final String ROOT_RELATION_ALIAS = "rootRel";
    private static final String FILE_RELATION_ALIAS = "fileRel";
    private static final String SPACEY_JOIN = " JOIN ";
    private static final String SPACEY_AND = " AND ";

    //Builders that are reused for building up parts of the query
    private TargetRelationJoinBuilder trjb = new TargetRelationJoinBuilder();
    private TargetAssetIdRelationJoinBuilder tarjb = new TargetAssetIdRelationJoinBuilder();
    private ImmediateOwnerRelationJoinBuilder orjb = new ImmediateOwnerRelationJoinBuilder();
    private RelationQueryBuilder rqb = new RelationQueryBuilder();
    protected DBNameFinder dbNamefinder = DBNameFinder.getInstance();
    private AssetQueryBuilder aqb = new AssetQueryBuilder();
    private AssetFieldQueryBuilder afqb = new AssetFieldQueryBuilder(false);


    /**
     * Generates a subquery consisting of all the assets that match the file-specific criteria in this query.
     * If the query must be inverted, the main query is used as a NOT IN subquery of a query over all assets.
     * @param field
     * @return
     */
    public String getSearchSubQuery(FileInfo field){
        StringBuffer sb = new StringBuffer();
        if(field.isInvert()){
            invertinator(sb, field);
        }else{
            addMainQuery(sb, field);
        }

        return sb.toString();
    }

    /**
     * This method invertinates a query that contains a file level exclusive condition, by turning it into
     * a series of AND conditions that should return identical results, but minus any file level criteria.
     * The subquery that contains the file-level filters is then subtracted from the rest of the query.
     * @param sb
     * @param field
     */
    private void invertinator(StringBuffer sb, FileInfo field){
        addInvertedSelect(sb);
        addInvertedFrom(sb);
        addInvertedWhere(sb, field);
    }

    /**
     * This adds the primary select and results for the main portion of an inverted query.
     * @param sb
     */
    private void addInvertedSelect(StringBuffer sb){
        sb.append(QueryConstants.SELECT);
        sb.append(QueryConstants.DISTINCT);
        sb.append(QueryConstants.SPACE);
        sb.append(aqb.getAlias());
        sb.append(QueryConstants.PERIOD);
        sb.append(dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString()));
        sb.append(" as AssetId ");
    }

    /**
     * Builds the from clause for the main body of the query that contains inverted subquery logic
     * @param sb
     */
    private void addInvertedFrom(StringBuffer sb){
        sb.append(QueryConstants.FROM);
        sb.append(QueryConstants.SPACE);
        sb.append(aqb.getPartialFromClause());
        sb.append(SPACEY_JOIN);
        sb.append(rqb.getPartialFromClause());
        wrapJoinCondition(sb, trjb.getJoin(rqb.getAlias(), aqb.getAlias()));
        sb.append(QueryConstants.SPACE);
    }

    /**
     * Builds the where clause for the main body of the query that contains inverted subquery logic
     * @param sb
     * @param field
     */
    private void addInvertedWhere(StringBuffer sb, FileInfo field){
        sb.append(QueryConstants.WHERE);
        sb.append(QueryConstants.SPACE);
        sb.append(aqb.getAlias());
        sb.append(QueryConstants.PERIOD);
        sb.append(AssetSearchKey.ASSET_ID.toString());
        sb.append(QueryConstants.SPACE);
        sb.append(QueryOperators.NOTIN);
        sb.append(QueryConstants.SPACE);
        sb.append(QueryConstants.START_PARENTHESIS);
        addMainQuery(sb, field);
        sb.append(QueryConstants.END_PARENTHESIS);
        sb.append(SPACEY_AND);
        addTypeIn(sb, field, aqb.getAlias());
        sb.append(SPACEY_AND);
        sb.append(aqb.getDefaultConditions(aqb.getAlias()));
        sb.append(SPACEY_AND);
        sb.append(rqb.getPartialWhereClause());
    }

    /**
     * This method builds the basic query to return results for fields at the file level.
     * It's used both directly when the query doesn't need to be inverted, and as a subquery when the
     * query must be inverted.
     * @param sb
     * @param field
     */
    private void addMainQuery(StringBuffer sb, FileInfo field){
        buildSelect(sb, field.isInvert());
        buildMainFrom(sb, field);
        buildMainWhere(sb, field);
    }

    /**
     * Builds the primary select statement for the query.
     * @param sb
     * @param invert - if true, the query is being used as a subquery for an inverted search and
     * should only return an asset ID.
     */
    private void buildSelect(StringBuffer sb, boolean invert){
        sb.append(QueryConstants.SELECT);

        if(invert){
            // we've got an inverted sub-query so just return the asset IDs
            sb.append(aqb.getAlias());
            sb.append(QueryConstants.PERIOD);
            sb.append(AssetSearchKey.ASSET_ID.toString());
        }else{
            // we're only interested in one instance of each root asset
            sb.append(QueryConstants.DISTINCT);
            sb.append(QueryConstants.SPACE);
            sb.append(aqb.getAlias());
            sb.append(QueryConstants.PERIOD);
            sb.append(dbNamefinder.getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString()));
        }
        sb.append(" as AssetId ");
    }

    private void wrapInParens(StringBuffer sb, String text){
        sb.append(" (");
        sb.append(text);
        sb.append(") ");
    }

    private void wrapJoinCondition(StringBuffer sb, String joinCondition){
        sb.append(" ON");
        wrapInParens(sb, joinCondition);
    }

    /**
     * Constructs the from clause for the main body of the basic query.
     * @param sb
     * @param field
     */
    private void buildMainFrom(StringBuffer sb, FileInfo field){
        sb.append(QueryConstants.FROM);
        sb.append(QueryConstants.SPACE);

        // this subquery returns all assets that satisfy the criteria at the *file* level
        wrapInParens(sb, afqb.getSearchSubQuery(field, false, true, true));
        sb.append(QueryConstants.SPACE);
        sb.append(MATCHING_FILE_ASSETS_ALIAS);

        // joins a relation to the matching file
        sb.append(SPACEY_JOIN);
        sb.append(rqb.getPartialFromClause(FILE_RELATION_ALIAS));
        wrapJoinCondition(sb, tarjb.getJoin(FILE_RELATION_ALIAS, MATCHING_FILE_ASSETS_ALIAS));

        // joins to the parent asset of the file
        sb.append(SPACEY_JOIN);
        sb.append(aqb.getPartialFromClause());
        wrapJoinCondition(sb, orjb.getJoin(FILE_RELATION_ALIAS, aqb.getAlias()));

        // joins to the root versions of the parent assets
        sb.append(SPACEY_JOIN);
        sb.append(rqb.getPartialFromClause(ROOT_RELATION_ALIAS));
        wrapJoinCondition(sb, trjb.getJoin(ROOT_RELATION_ALIAS, aqb.getAlias()));
        sb.append(QueryConstants.SPACE);
    }

    /**
     * This builds up the where clause for the basic query, adding in the asset-level aspects
     * of the criteria needed.
     * @param sb
     * @param field
     */
    private void buildMainWhere(StringBuffer sb, FileInfo field){
        sb.append(QueryConstants.WHERE);
        sb.append(QueryConstants.SPACE);

        // basic criteria
        sb.append(aqb.getDefaultConditions(aqb.getAlias()));

        // is the asset a kind we care about
        sb.append(SPACEY_AND);
        addTypeIn(sb, field, aqb.getAlias());

        // file-level relationship
        sb.append(SPACEY_AND);
        sb.append(rqb.getPartialWhereClause(FILE_RELATION_ALIAS));

        // root asset relationship
        sb.append(SPACEY_AND);
        sb.append(rqb.getPartialWhereClause(ROOT_RELATION_ALIAS));
    }

    private void addTypeIn(StringBuffer sb, FileInfo field, String assetAlias){
        sb.append(assetAlias);
        sb.append(QueryConstants.PERIOD);
        sb.append(AssetSearchKey.ASSET_TYPE.toString());
        sb.append(QueryConstants.SPACE);
        sb.append(QueryOperators.IN);
        sb.append(QueryConstants.SPACE);
        sb.append(QueryConstants.START_PARENTHESIS);
        Iterator<String> typeIterator = field.getParentAssetTypes().iterator();
        while(typeIterator.hasNext()){
            sb.append(QueryConstants.QUOTE);
            sb.append(typeIterator.next());
            sb.append(QueryConstants.QUOTE); // these are strings in the database
            if(typeIterator.hasNext()){
                sb.append(QueryConstants.COMMA);
            }
        }
        sb.append(QueryConstants.END_PARENTHESIS);
    }

    @Override
    public String getAlias() {
        //this builder has no single alias
        throw new RuntimeException("You should not get an alias of this query through this method.");
    }
}

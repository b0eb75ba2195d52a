/*
 * Turns search fields and property filters into SQL subquery text that selects distinct matching
 * assets, and builds the sort subquery for a sort field. Field conditions go through
 * getMatchingAssetSubQuery and property filters through attachQueryForProperty. Both assemble
 * SELECT, FROM and WHERE pieces from the table and join builders held as fields. An asset type
 * given as a lineage path with a parent type brings a parent relation table and a parent asset
 * table into the join. Both paths rewrite the incoming field's asset type or values in place, so
 * the caller's field holds the rewritten form afterwards.
 */
package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.FieldInfo;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.search.NodeFieldInfo;
import com.sysavio.metadatamanager.search.PropertyValueField;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.search.SortField;
import com.sysavio.metadatamanager.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.AssetFieldJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.ImmediateOwnerRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.OwnerRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.joinbuilder.TargetRelationJoinBuilder;
import com.sysavio.metadatamanager.searchimpl.util.QueryBuilderHelper;
import com.sysavio.metadatamanager.searchimpl.util.SQLQueryOperatorHelper;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.workflow.driver.search.SearchType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each table and join builder and reuses it for every query it builds.
 * Per-call state lives only in local StringBuilders and maps.
 */
public class AssetFieldQueryBuilder implements IQueryBuilder {

    private AssetQueryBuilder assetQueryBuilder = new AssetQueryBuilder();
    private RootAssetQueryBuilder rootAssetQueryBuilder = new RootAssetQueryBuilder();
    /**
     * Chosen in the constructor: either the revision-table builder or the plain field-table
     * builder. It supplies the field table's FROM entry, WHERE condition, select columns and
     * alias.
     */
    private FieldQueryBuilder fieldQueryBuilder;
    private RelationQueryBuilder relationQueryBuilder;
    private ParentRelationQueryBuilder parentRelationQueryBuilder;
    private ParentAssetQueryBuilder parentAssetQueryBuilder;

    private AssetFieldJoinBuilder assetFieldJoinBuilder;
    private OwnerRelationJoinBuilder ownerRelationJoinBuilder;
    private TargetRelationJoinBuilder targetRelationJoinBuilder;

    /**
     * Alias given to the asset select list of every search subquery and to the NOT IN wrappers
     * built around it.
     */
    public static String SEARCH_ASSET_SELECT_ALIAS = "assetId";
    /**
     * Alias constant for sort queries; getSortQuery takes its alias as a parameter rather than
     * reading this.
     */
    public static String SORT_ASSET_SELECT_ALIAS = "sortAssetId";

    /**
     * useFieldRevision only decides which field builder is used. Every other builder is the same
     * in both cases.
     */
    public AssetFieldQueryBuilder(boolean useFieldRevision) {
        if (useFieldRevision) {
            fieldQueryBuilder = new FieldRevisionQueryBuilder();
        } else {
            fieldQueryBuilder = new FieldQueryBuilder();
        }

        assetFieldJoinBuilder = new AssetFieldJoinBuilder();

        relationQueryBuilder = new RelationQueryBuilder();

        ownerRelationJoinBuilder = new OwnerRelationJoinBuilder();

        targetRelationJoinBuilder = new TargetRelationJoinBuilder();
        parentRelationQueryBuilder = new ParentRelationQueryBuilder();
        parentAssetQueryBuilder = new ParentAssetQueryBuilder();
    }

    /**
     * Dispatches on the runtime type of field, and any other SearchField type yields an empty
     * string. Only getRoot is passed further down; searchOnFieldRevisions and getRootAsset do not
     * affect the result.
     */
    public String getSearchSubQuery(SearchField field, boolean searchOnFieldRevisions, boolean getRoot, boolean getRootAsset) {
        StringBuilder query = new StringBuilder();
        if (field instanceof FieldInfo) {
            attachQueryForFieldInfo((FieldInfo) field, query, getRoot);
        } else if (field instanceof PropertyValueField) {
            attachQueryForProperty((PropertyValueField) field, query);
        }
        return query.toString();
    }

    /**
     * A NodeFieldInfo becomes a parenthesised set operation over its children. For example,
     * children A, B, C with children conjunction give (A INTERSECT B INTERSECT C); without it they
     * give (A UNION B UNION C). Each child is built as a single field.
     */
    private void attachQueryForFieldInfo(FieldInfo field, StringBuilder query, boolean getRoot) {
        if (field instanceof NodeFieldInfo) {
            NodeFieldInfo node = (NodeFieldInfo) NodeFieldInfo.class.cast(field);
            query.append(QueryConstants.START_PARENTHESIS);
            for (int i = 0; i < node.getFields().size(); i++) {
                FieldInfo f = node.getFields().get(i);
                // The set operator goes between children, never before the first one.
                if (i > 0) {
                    query.append(QueryConstants.SPACE);
                    query.append(node.isChildrenConjunction() ? JoinOperator.INTERSECT : JoinOperator.UNION);
                    query.append(QueryConstants.SPACE);
                }
                attachQueryForSingleField(f, getRoot, query);
            }
            query.append(QueryConstants.END_PARENTHESIS);
        } else {
            attachQueryForSingleField(field, getRoot, query);
        }
    }

    private void attachQueryForProperty(PropertyValueField field, StringBuilder query) {
        StringBuilder propertyQuery = new StringBuilder();
        // Evaluated before the values are rewritten below, because for an ASSET_TYPE filter it
        // tests whether the original values contain the root type.
        boolean isRoot = isRootAsset((SearchField) field);
        boolean secondLevelSearch = false;
        String parentAssetType = "";
        String assetType = "";
        //For ISEMPTY or ISNOTEMPTY the search value is a qualified asset type path;
        //replace it with the asset type itself and remember the parent type, if any.
        if (field.getOperator().equals(LogicalOperator.ISEMPTY) || field.getOperator().equals(LogicalOperator.ISNOTEMPTY)) {
            // Index 0 holds the asset type itself; index 1, when present, holds its parent type.
            // Only the first value is read.
            String[] assetTypeQualifiedPath = QueryBuilderHelper.getAssetTypeLineage(field.getValues().get(0));
            assetType = assetTypeQualifiedPath[0];
            if (assetTypeQualifiedPath.length > 1) {
                parentAssetType = assetTypeQualifiedPath[1];
            }

            if (QueryBuilderHelper.isSecondLevelSearch(field.getValues().get(0))) {
                secondLevelSearch = true;
            }

            // Replaces the caller's value list with just the bare asset type, so the filter below
            // matches that single type.
            field.getValues().clear();
            field.getValues().add(assetType);
        }

        Map<String, String> filters = new HashMap<String, String>();
        StringBuilder allValues = new StringBuilder();
        // Joins all values into one comma list. String columns get each value quoted; numeric
        // columns get the raw text, for example values 3 and 7 give 3,7.
        for (String v : field.getValues()) {
            if (allValues.length() > 0) {
                allValues.append(",");
            }
            if (getFieldType(field.getName()) == SearchType.STRING) {
                allValues.append(quote(v));
            } else {
                // The BigDecimal is discarded. Constructing it throws NumberFormatException for
                // non-numeric text, so only numeric text is appended unquoted, and it is the
                // untrimmed value that is appended.
                new BigDecimal(v.trim());
                allValues.append(v);
            }
        }

        // A single filter entry keyed by the property name. The operator itself is applied by the
        // asset builder's where clause.
        filters.put(field.getName(), allValues.toString());
        propertyQuery.append(QueryConstants.SELECT + QueryConstants.DISTINCT + QueryConstants.SPACE + assetQueryBuilder.getSelectProperties(isRoot, SEARCH_ASSET_SELECT_ALIAS, false) + QueryConstants.SPACE + QueryConstants.FROM + QueryConstants.SPACE + assetQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);

        // With a root result the relation table is left out of the FROM list entirely.
        if (!isRoot)  //For Root assets, no need to join relation table
        {
            // A second-level search adds the parent relation and parent asset tables ahead of the
            // relation table.
            if (secondLevelSearch) {
                propertyQuery.append(QueryConstants.COMMA);
                propertyQuery.append(parentRelationQueryBuilder.getPartialFromClause());
                propertyQuery.append(QueryConstants.COMMA);
                propertyQuery.append(parentAssetQueryBuilder.getPartialFromClause());
                propertyQuery.append(QueryConstants.SPACE);
            }

            propertyQuery.append(QueryConstants.COMMA + relationQueryBuilder.getPartialFromClause() + QueryConstants.SPACE);
        }

        propertyQuery.append(QueryConstants.WHERE + QueryConstants.SPACE + assetQueryBuilder.getPartialWhereClause(filters, field.getOperator()));

        if (!isRoot) {
            if (secondLevelSearch) {
                // Second-level chain: the parent relation's target is the matched asset, its
                // immediate owner is the parent asset, and that parent asset must be of the parent
                // type taken from the lineage.
                propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE + targetRelationJoinBuilder.getJoin(parentRelationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
                IJoinBuilder ownerJoinBuilder = new ImmediateOwnerRelationJoinBuilder();
                propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE + ownerJoinBuilder.getJoin(parentRelationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias()));
                propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE + parentRelationQueryBuilder.getPartialWhereClause());
                propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE);
                Map<String, String> parentTypeFilter = new HashMap<String, String>();
                parentTypeFilter.put(AssetSearchKey.ASSET_TYPE.toString(), quote(parentAssetType));
                propertyQuery.append(parentAssetQueryBuilder.getPartialWhereClause(parentTypeFilter, LogicalOperator.IN));
            }

            // The relation row must be owned by the matched asset. Its target is the parent asset
            // in a second-level search and the matched asset otherwise.
            propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE + relationQueryBuilder.getPartialWhereClause());
            propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE + ownerRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
            propertyQuery.append(QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE);
            if (secondLevelSearch) {
                propertyQuery.append(targetRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias()));
            } else {
                propertyQuery.append(targetRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
            }
        }

        SQLQueryOperatorHelper operatorHelper = new SQLQueryOperatorHelper();
        // When the operator is inverted, only an ASSET_TYPE property is emitted. It is wrapped by
        // the root asset builder's NOT IN query with the same comma list. An inverted condition on
        // any other property name appends nothing to query.
        boolean invertCondition = operatorHelper.invertOperator(field);
        if (invertCondition) {
            if (field.getName().equals(AssetSearchKey.ASSET_TYPE.toString())) {
                query.append(rootAssetQueryBuilder.wrapNotInQuery(SEARCH_ASSET_SELECT_ALIAS, allValues.toString(), propertyQuery.toString()));
            }
        } else {
            query.append(propertyQuery.toString());
        }
    }

    /**
     * Wraps the value in the QUOTE character and doubles any QUOTE inside it. If QUOTE is the
     * apostrophe, O'Brien becomes 'O''Brien'.
     */
    private static String quote(String value) {
        String quote = String.valueOf(QueryConstants.QUOTE);
        return quote + value.replace(quote, quote + quote) + quote;
    }

    /**
     * Decides whether values are quoted. The Asset columns mapped from ASSET_ID, ASSET_STATE,
     * ASSET_ROOT and ORIGINAL_ASSET_ID, compared ignoring case, are NUMERIC; every other name is
     * STRING.
     */
    private SearchType getFieldType(String propertyColName) {
        SearchType searchType = SearchType.STRING;

        if (!(propertyColName.equalsIgnoreCase(DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_ID.toString()))
                || propertyColName.equalsIgnoreCase(DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_STATE.toString()))
                || propertyColName.equalsIgnoreCase(DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString()))
                || propertyColName.equalsIgnoreCase(DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ORIGINAL_ASSET_ID.toString())))
        ) {
            searchType = SearchType.STRING;
        } else {
            searchType = SearchType.NUMERIC;
        }
        return searchType;
    }

    /**
     * NodeFieldInfo and unknown field types are never root. A SortField is root only when its
     * asset type equals ROOT_TYPE. Another FieldInfo is root when its asset type is null, empty or
     * ROOT_TYPE. A PropertyValueField is root unless it filters on ASSET_TYPE and its values lack
     * ROOT_TYPE.
     */
    private boolean isRootAsset(SearchField field) {
        boolean isRootAsset = true;
        if (field instanceof FieldInfo) {
            if (field instanceof NodeFieldInfo) {
                return false;
            }

            if (field instanceof SortField) {
                isRootAsset = ((SortField) field).getAssetType().equals(AssetSearchKey.ROOT_TYPE.toString());
            } else if (((FieldInfo) field).getAssetType() != null && !((FieldInfo) field).getAssetType().isEmpty()) {
                isRootAsset = ((FieldInfo) field).getAssetType().equals(AssetSearchKey.ROOT_TYPE.toString());
            }
        } else if (field instanceof PropertyValueField) {
            if (((PropertyValueField) field).getName().equalsIgnoreCase(AssetSearchKey.ASSET_TYPE.toString())) {
                isRootAsset = (((PropertyValueField) field).getValues().contains(AssetSearchKey.ROOT_TYPE.toString()));
            } else {
                isRootAsset = true;
            }
        } else {
            isRootAsset = false;
        }
        return isRootAsset;
    }

    /**
     * A sort query is the same matching-asset subquery as a search, under the caller's alias,
     * optionally selecting further asset properties.
     */
    public String getSortQuery(SortField field, String alias, boolean selectOtherAssetProperties) {
        return getMatchingAssetSubQuery(field, alias, selectOtherAssetProperties);
    }

    private String getMatchingAssetSubQuery(FieldInfo field, String assetSelectAlias, boolean selectOtherProperties) {
        StringBuilder matchingAssetQuery = new StringBuilder();
        // Decided before the asset type is overwritten below. A plain FieldInfo with no asset type
        // counts as root, which drops every relation table and join.
        boolean isRootCondition = isRootAsset(field);
        String parentAssetType = "";
        boolean secondLevelSearch = false;
        if (field.getAssetType() != null && !field.getAssetType().isEmpty()) {
            String[] assetTypeQualifiedPath = QueryBuilderHelper.getAssetTypeLineage(field.getAssetType());
            String assetType = assetTypeQualifiedPath[0];
            // Only a second-level path sets a parent type; a one-level path just gets stripped to
            // its bare type.
            if (QueryBuilderHelper.isSecondLevelSearch(field.getAssetType())) {
                parentAssetType = assetTypeQualifiedPath[1];
                secondLevelSearch = true;
            }
            // Overwrites the field's asset type with the bare type. Every later read, here and in
            // attachQueryForSingleField, sees only that.
            field.setAssetType(assetType);
        }

        matchingAssetQuery.append(QueryConstants.SELECT);
        matchingAssetQuery.append(QueryConstants.DISTINCT);
        matchingAssetQuery.append(QueryConstants.SPACE);
        matchingAssetQuery.append(assetQueryBuilder.getSelectProperties(isRootCondition, assetSelectAlias, selectOtherProperties));
        String fieldProperties = field.getSelectProperties();
        // A comma is added only when the field contributes select columns.
        if (fieldProperties != null && !fieldProperties.isEmpty()) {
            matchingAssetQuery.append(QueryConstants.COMMA);
        }
        matchingAssetQuery.append(fieldProperties);
        // Relation columns are selected only for a first-level, non-root match.
        if (!isRootCondition && !secondLevelSearch) {
            String relationProperties = relationQueryBuilder.getSelectProperties();
            if (relationProperties != null && !relationProperties.isEmpty()) {
                matchingAssetQuery.append(QueryConstants.COMMA);
            }
            matchingAssetQuery.append(relationProperties);
        }
        matchingAssetQuery.append(QueryConstants.SPACE);
        matchingAssetQuery.append(QueryConstants.FROM);
        matchingAssetQuery.append(QueryConstants.SPACE);
        matchingAssetQuery.append(assetQueryBuilder.getPartialFromClause());
        matchingAssetQuery.append(QueryConstants.COMMA);
        matchingAssetQuery.append(fieldQueryBuilder.getPartialFromClause());
        // Root matches use only the asset and field tables. Non-root matches add the relation
        // table, plus the parent tables for a second-level search.
        if (!isRootCondition) {
            matchingAssetQuery.append(QueryConstants.COMMA);
            matchingAssetQuery.append(relationQueryBuilder.getPartialFromClause());
            if (secondLevelSearch) {
                matchingAssetQuery.append(QueryConstants.COMMA);
                matchingAssetQuery.append(parentRelationQueryBuilder.getPartialFromClause());
                matchingAssetQuery.append(QueryConstants.COMMA);
                matchingAssetQuery.append(parentAssetQueryBuilder.getPartialFromClause());
            }
        }
        matchingAssetQuery.append(QueryConstants.SPACE);
        matchingAssetQuery.append(QueryConstants.WHERE);
        matchingAssetQuery.append(QueryConstants.SPACE);

        Map<String, String> filters = new HashMap<String, String>();
        // With no asset type the filter map stays empty, so no type filter entry is passed to the
        // asset where clause.
        if (field.getAssetType() != null && !field.getAssetType().isEmpty()) {
            filters.put(AssetSearchKey.ASSET_TYPE.toString(), quote(field.getAssetType()));
        }
        matchingAssetQuery.append(assetQueryBuilder.getPartialWhereClause(filters, LogicalOperator.IN));
        matchingAssetQuery.append(QueryConstants.SPACE);

        // An empty field condition adds no AND, leaving just the asset filter before the joins.
        String fieldCondition = fieldQueryBuilder.getPartialWhereClause(field);
        if (!fieldCondition.isEmpty()) {
            matchingAssetQuery.append(JoinOperator.AND);
            matchingAssetQuery.append(QueryConstants.SPACE);
            matchingAssetQuery.append(fieldCondition);
        }

        if (!isRootCondition) {
            String relationCondition;
            // A second-level search filters on the parent relation's conditions instead of the
            // relation's.
            if (secondLevelSearch) {
                relationCondition = parentRelationQueryBuilder.getPartialWhereClause();
            } else {
                relationCondition = relationQueryBuilder.getPartialWhereClause();
            }

            matchingAssetQuery.append(QueryConstants.SPACE);
            matchingAssetQuery.append(JoinOperator.AND);
            matchingAssetQuery.append(QueryConstants.SPACE);
            matchingAssetQuery.append(relationCondition);
        }

        matchingAssetQuery.append(QueryConstants.SPACE);
        matchingAssetQuery.append(JoinOperator.AND);
        matchingAssetQuery.append(QueryConstants.SPACE);
        // The asset-to-field join is added for root and non-root matches alike.
        matchingAssetQuery.append(assetFieldJoinBuilder.getJoin(assetQueryBuilder.getAlias(), fieldQueryBuilder.getAlias()));

        if (!isRootCondition) {
            // Same second-level chain as in attachQueryForProperty: the parent relation targets
            // the matched asset and is immediately owned by a parent asset of the parent type.
            if (secondLevelSearch) {
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(JoinOperator.AND);
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(targetRelationJoinBuilder.getJoin(parentRelationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
                IJoinBuilder ownerJoinBuilder = new ImmediateOwnerRelationJoinBuilder();
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(JoinOperator.AND);
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(ownerJoinBuilder.getJoin(parentRelationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias()));
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(JoinOperator.AND);
                matchingAssetQuery.append(QueryConstants.SPACE);
                Map<String, String> parentTypeFilter = new HashMap<String, String>();
                parentTypeFilter.put(AssetSearchKey.ASSET_TYPE.toString(), quote(parentAssetType));
                matchingAssetQuery.append(parentAssetQueryBuilder.getPartialWhereClause(parentTypeFilter, LogicalOperator.IN));
            }

            // For asset type FILE the relation is not required to be owned by the matched asset;
            // only the target join below is applied.
            if (!field.getAssetType().equals("FILE")) {
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(JoinOperator.AND);
                matchingAssetQuery.append(QueryConstants.SPACE);
                matchingAssetQuery.append(ownerRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
            }
            matchingAssetQuery.append(QueryConstants.SPACE);
            matchingAssetQuery.append(JoinOperator.AND);
            matchingAssetQuery.append(QueryConstants.SPACE);
            // The relation's target is the parent asset in a second-level search and the matched
            // asset otherwise.
            if (secondLevelSearch) {
                matchingAssetQuery.append(targetRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), parentAssetQueryBuilder.getAlias()));
            } else {
                matchingAssetQuery.append(targetRelationJoinBuilder.getJoin(relationQueryBuilder.getAlias(), assetQueryBuilder.getAlias()));
            }
        }

        return matchingAssetQuery.toString();
    }

    /**
     * This builder has no table of its own, so it reports no alias. Callers use the aliases of the
     * composed builders.
     */
    @Override
    public String getAlias() {
        return null;
    }

    /**
     * Reads the second-level flag and lineage before calling getMatchingAssetSubQuery. That call
     * replaces the field's asset type with the bare type, which would lose the parent type at
     * index 1.
     */
    private void attachQueryForSingleField(FieldInfo field, boolean getRoot, StringBuilder query) {
        boolean secondLevelSearch = QueryBuilderHelper.isSecondLevelSearch(field.getAssetType());
        String[] assetTypePath = QueryBuilderHelper.getAssetTypeLineage(field.getAssetType());

        String matchingAssetQuery = getMatchingAssetSubQuery(field, SEARCH_ASSET_SELECT_ALIAS, false);

        SQLQueryOperatorHelper operatorHelper = new SQLQueryOperatorHelper();
        boolean invertCondition = false;
        invertCondition = operatorHelper.invertOperator(field);
        // An inverted operator wraps the matching-asset subquery in a NOT IN query keyed on the
        // asset type. The second-level form also receives the parent type from the lineage read
        // above.
        if (invertCondition) {
            // By this point the field's asset type is already the bare type, so only that is
            // quoted.
            String assetType = quote(field.getAssetType());
            if (secondLevelSearch) {
                query.append(assetQueryBuilder.wrapSecondLevelNotInQuery(SEARCH_ASSET_SELECT_ALIAS, assetType, assetTypePath[1], matchingAssetQuery));
            } else {
                query.append(assetQueryBuilder.wrapNotInQuery(SEARCH_ASSET_SELECT_ALIAS, assetType, matchingAssetQuery));
            }
        } else {
            query.append(matchingAssetQuery);
        }
    }
}

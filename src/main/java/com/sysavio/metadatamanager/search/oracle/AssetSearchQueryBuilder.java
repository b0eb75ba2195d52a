/*
 * Builds Oracle SQL text that searches XML metadata rows in the mdm_metadata table, aliased mdm.
 * buildQuery, buildExistenceQuery and buildQueryForFullDoc share buildWhere, which joins up to
 * three parts with AND: general conditions rendered one predicate at a time, a filter on a missing
 * /@originalDocumentId, and the main condition wrapped in one xmlexists. The path for that
 * xmlexists is chosen from the predicates' section types. Select columns come from
 * getExtractValue, which picks among three extraction forms. The conditionBuilderFactory must be
 * set before any predicate is rendered, because getCondition and getAssetCondition read it.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DBTypeEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AssetSearchQueryBuilder {
    public static final String SPACEY_ON = "\r\nON (";
    protected static final String MDM_ALIAS = "mdm";
    public static final String DOCID_ALIAS = "docId";
    /**
     * Other result columns get this alias plus their list index, for example mdm_col0 and
     * mdm_col2; the index stays the list position even when the docId column sits between them.
     */
    private static final String COL_ALIAS = "mdm_col";
    protected SearchSchemaHelper searchSchemaHelper;
    private ConditionBuilderFactory conditionBuilderFactory;

    public AssetSearchQueryBuilder(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
        this.conditionBuilderFactory = conditionBuilderFactory;
    }

    public ConditionBuilderFactory getConditionBuilderFactory() {
        return this.conditionBuilderFactory;
    }

    /**
     * With an empty column list, the select holds only the docId column.
     */
    public String buildQuery(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions) {
        return buildQuery(condition, new ArrayList<SearchColumn>(), onlyOriginals, generalConditions);
    }

    public String buildQuery(ExpNode condition, List<SearchColumn> resultColumns, boolean onlyOriginals, 
    											 ExpNode generalConditions) {
        StringBuffer query = new StringBuffer();
        buildSelect(query, resultColumns);
        query.append("from mdm_metadata ").append(MDM_ALIAS).append("\r\n");
        query.append(buildWhere(condition, onlyOriginals, generalConditions));
        return query.toString();

    }

    /**
     * Each present part is joined to the text before it with " AND ", and the parts are always
     * written in the same order. For example, onlyOriginals with a condition and no general
     * conditions gives "where <originals filter> AND  xmlexists(...)". When nothing is added, the
     * result is "" and the query ends after its from line.
     */
    protected String buildWhere(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions) {
        StringBuffer conditionStr = new StringBuffer();
        if (generalConditions != null && (generalConditions instanceof ExpValue || !((ExpList)generalConditions).isEmpty())) {
        	buildOtherConditions(generalConditions, conditionStr);
        }
        
        if (onlyOriginals) {
        	if (conditionStr.length() > 0)conditionStr.append(" AND ");
        	conditionStr.append(getOnlyOriginals());
        }
        
        if (condition != null) {
            if (conditionStr.length() > 0)conditionStr.append(" AND ");
            buildCombinedCondition(conditionStr, condition);
        }
        
        if (conditionStr.length() > 0) {
            return "where " + conditionStr.toString();
        } else {
            return "";
        }
    }
    
    /**
     * Selects the constant 1 instead of columns, over the same where clause that buildQuery uses.
     */
    public String buildExistenceQuery(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions) {
        StringBuffer query = new StringBuffer();
        query.append("select 1 from mdm_metadata ").append(MDM_ALIAS).append("\r\n");
        query.append(buildWhere(condition, onlyOriginals, generalConditions));
        return query.toString();
    }

    /**
     * xmltable turns each node matching the path in the row into a row of its own, cast to
     * varchar(2000). The rows are limited to those whose ECMFSpec carries the given documentId. A
     * "/" is put before the path, which is quote-escaped; tableName and documentId are inserted as
     * given.
     */
    public String buildGetFieldValuesQuery(String path, Long documentId, String tableName) {
        StringBuffer query = new StringBuffer("select value from ");
        query.append(tableName).append(" ").append(MDM_ALIAS).append(", xmltable('for $i in /").append(escapeLiteral(path)).append(" \r\nreturn <ROW><value>{$i}</value></ROW>'");
        query.append("passing sys_nc_rowinfo$ ");
        query.append("columns value varchar(2000) path '/ROW/value')  xtab ");
        query.append("where xmlexists('$p/ECMFSpec[@documentId = ").append(documentId).append(" ]' passing sys_nc_rowinfo$ as \"p\")");
        return query.toString();
    }

    /**
     * Doubles single quotes so the text can sit inside an SQL string literal, for example O'Neil
     * becomes O''Neil; null is returned as null.
     */
    private static String escapeLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Each predicate becomes its own full condition through getCondition, not a fragment inside a
     * shared xmlexists. Lists are wrapped in parentheses and use getSqlOperator between items. For
     * example, a list [A, empty list, B] gives "(A<op>B)". A list that is itself empty writes
     * nothing, not even "()".
     */
    private void buildOtherConditions(ExpNode node, StringBuffer query) {
        if (node instanceof ExpValue) {
            Predicate p = ((ExpValue)node).getPredicate();
            query.append(getCondition(p));
        } else if (node instanceof ExpList) {
            ExpList expList = (ExpList)node;
            List<ExpNode> nodes = expList.getNodes();
            if (nodes.isEmpty())return;
            String listOperator = expList.getSqlOperator();
            query.append("(");
            boolean written = false;
            for(int i = 0; i < nodes.size(); i++) {
                ExpNode subExpNode = nodes.get(i);
                // an empty nested list writes nothing, so it gets no operator either
                if (subExpNode instanceof ExpList && ((ExpList)subExpNode).isEmpty())
                    continue;
                if (written)
                    query.append(listOperator);
                buildOtherConditions(subExpNode, query);
                written = true;
            }
            query.append(")");
        }
    }
    
    /**
     * Serialises the whole XML value of each matching row as a CLOB; general conditions are not
     * applied.
     */
    public String buildQueryForFullDoc(ExpNode condition, boolean onlyOriginals){
        StringBuffer query = new StringBuffer();
        query.append("select XMLSERIALIZE(content ").append(MDM_ALIAS).append(".OBJECT_VALUE as clob no indent) \r\n");
        query.append("from mdm_metadata ").append(MDM_ALIAS).append("\r\n");
        query.append(buildWhere(condition, onlyOriginals, null));
        return query.toString();        
    }
    
    /**
     * Rows pass when their ECMFSpec root has no originalDocumentId attribute; the ISNULL predicate
     * is rendered through the factory like any other general condition.
     */
    private String getOnlyOriginals(){
        Predicate isNull = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, LogicalOperator.ISNULL, false);
        return getCondition(isNull);
    }

    private void buildSelect(StringBuffer query, List<SearchColumn> resultCols) {
        query.append("Select ");

        boolean appendedDocId = false;
        for (int i = 0; i < resultCols.size(); i++) {
            SearchColumn sc = resultCols.get(i);
            if (i > 0) {
                query.append(", ");
            }
            if (sc.getFieldName().equals("@documentId")) {
                appendedDocId = true;
                query.append(getExtractValue("ECMFSpec", "/@documentId")).append(" as ").append(DOCID_ALIAS);
            } else {
                query.append(getExtractValue(sc.getSectionType(), sc.getFieldName())).append(" as ").append(COL_ALIAS + i);
            }
        }
        
        if (!appendedDocId) {
            if (resultCols.size() > 0) {
                query.append(", ");
            }
            query.append(getExtractValue("ECMFSpec", "/@documentId")).append(" as ").append(DOCID_ALIAS);
        }
        query.append("\r\n");
    }

    /**
     * Produces xmlexists('$p<path>[<conditions> ]' passing sys_nc_rowinfo$ AS "p"), so every
     * predicate in the tree is tested against the same node chosen by the path.
     */
    protected void buildCombinedCondition(StringBuffer query, ExpNode node) {
        query.append(" xmlexists('$p");
        appendCombinedConditionPath(query, node);
        query.append("passing sys_nc_rowinfo$ AS \"p\")");
    }
    
    /**
     * Determines a targeted path for the xmlexists clause from the section types of the predicates
     * in the condition, so that the whole document doesn't have to be searched.
     * 
     * Empty, "/" and "//" section types lead to "//*", section types that have cardinality 1 for
     * searching lead to "/ECMFSpec", and any other section type leads to its ECMF compliant path.
     * Only one kind may be present, and at most one other section type.
     */
    protected void appendCombinedConditionPath(StringBuffer query, ExpNode expNode) {
        // Distinct section types of every predicate in the tree.
        Set<String> assetTypes = new HashSet<String>();
        findAllAssetTypes(expNode, assetTypes);
        
        // With no predicates, no flag is set and the check below throws.
        boolean containsWildCard = false;
        boolean containsCardinalityKinda1 = false;
        boolean containsOtherAssetTyes = false;
        String other = null;
        for(String assType : assetTypes) {
            if (assType.isEmpty() || assType.equals("/") || assType.equals("//"))
                containsWildCard = true;
            else if (SearchSchemaHelper.assetTypeIsKindaHasCardinality1(assType)){
                containsCardinalityKinda1 = true;
            }else{
                containsOtherAssetTyes = true;
                // A second, different non-special section type is rejected, because a single path
                // cannot point at two sections.
                if (other == null)
                    other = assType;
                else if (!other.equals(assType))
                    throw new RuntimeException("Unsupported list of assets in condition: " + assetTypes.toString());
            }
        }
        // exactly one of the three flags must be set
        if (!(containsWildCard ^ containsCardinalityKinda1 ^ containsOtherAssetTyes) || (containsWildCard && containsCardinalityKinda1 && containsOtherAssetTyes))
            throw new RuntimeException("Unsupported list of assets in condition: " + assetTypes.toString());
        if (containsWildCard)
            query.append("//*");
        else if (containsOtherAssetTyes)
            query.append(searchSchemaHelper.getEcmfCompliantSectionType(other, true));
        else
            query.append("/ECMFSpec");
        query.append("[");
        buildCombinedConditionRec(query, expNode);
        query.append(" ]' ");
    }

    /**
     * Walks the whole tree; nodes that are neither ExpValue nor ExpList add nothing.
     */
    private void findAllAssetTypes(ExpNode expNode, Set<String> assetTypes) {
        if (expNode instanceof ExpValue) {
            Predicate predicate = ((ExpValue)expNode).getPredicate();
            assetTypes.add(predicate.getFieldLeftSectionType());

        } else if (expNode instanceof ExpList) {
            ExpList expList = (ExpList)expNode;
            List<ExpNode> nodes = expList.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                ExpNode subNode = nodes.get(i);
                findAllAssetTypes(subNode, assetTypes);
            }
        }
    }

    /**
     * Renders fragments with getAssetCondition for use inside the shared bracket, with lower-case
     * XPath and/or. Any operator other than "AND" becomes " or ". For example, AND[A, OR[B, C]]
     * gives "(A and (B or C))". An empty list writes "()".
     */
    private void buildCombinedConditionRec(StringBuffer query, ExpNode expNode) {
        if (expNode instanceof ExpValue) {
            Predicate predicate = ((ExpValue)expNode).getPredicate();
            query.append(getAssetCondition(predicate));
        } else if (expNode instanceof ExpList) {
            ExpList expList = (ExpList)expNode;
            List<ExpNode> nodes = expList.getNodes();
            String listOperator = "AND".equals(expList.getOperator()) ? " and " : " or ";
            query.append("(");
            for (int i = 0; i < nodes.size(); i++) {
                ExpNode subExpNode = nodes.get(i);
                if (i > 0)
                    query.append(listOperator);
                buildCombinedConditionRec(query, subExpNode);
            }
            query.append(")");
        }
    }

    /**
     * Puts [1] before the last step of the converted custom-field path so that only the first
     * match is selected; for example, "/x/y/z" becomes "/x/y[1]/z". The converted path needs at
     * least one slash.
     */
    protected void appendCustomFieldSelectPath(StringBuffer sb, String assetType, String fieldPath){
        sb.append(searchSchemaHelper.getEcmfCompliantSectionTypeWIndices(assetType, true));
        String custXpath = CustomFieldXPathConverter.getActualXpath(fieldPath);
        int lastSlash = custXpath.lastIndexOf("/");
        custXpath = custXpath.substring(0, lastSlash) + "[1]" + custXpath.substring(lastSlash);
        sb.append(custXpath);
    }
    
    protected String getCustmFieldSelect(String assetType, String fieldPath) {
        StringBuffer sb = new StringBuffer();
        String dataType = DataTypeMappingReader.getInstance().determineDataType(fieldPath);

        sb.append("xmlcast(XMLQuery('");
        StringBuffer path = new StringBuffer();
        // The path is built in its own buffer so that only it is quote-escaped, not the
        // surrounding SQL.
        appendCustomFieldSelectPath(path, assetType, fieldPath);
        sb.append(escapeLiteral(path.toString()));
        sb.append("' PASSING ").append(MDM_ALIAS).append(".OBJECT_VALUE RETURNING CONTENT) AS ");
        // date fields are cast to timestamps, everything else to strings
        if (dataType.equals("date")) {
            sb.append("TIMESTAMP)");
        } else {
            sb.append("VARCHAR2(2000))");
        }

        return sb.toString();
    }    
    
    protected String getFieldSelectWithCond(String assetType, String fieldPath){
        StringBuffer result = new StringBuffer();
        
        result.append("xmlcast(XMLQuery('");
        StringBuffer path = new StringBuffer();
        appendFieldWithCond(assetType, fieldPath, path);
        result.append(escapeLiteral(path.toString()));
        
        // cast to strings
        result.append("' PASSING ").append(MDM_ALIAS).append(".OBJECT_VALUE RETURNING CONTENT) AS VARCHAR2(2000))");
        return result.toString();
    }

    /**
     * For example, "/A[x]/B" fills the conditions with "" and "[x]" and leaves the plain path
     * "/A/B". Writing it out then puts each stored condition before its slash, which gives the
     * prefix plus "/A[x]/B". A trailing condition, as in "/A/B[y]", stays in currentCondition and
     * is appended last.
     */
    protected void appendFieldWithCond(String assetType, String fieldPath, StringBuffer result){
        /* strips the [..] conditions from the path (except after CustomField), then writes
         * the path behind the section prefix, putting the collected conditions before each slash.
         */
        
        /** whether or not we are within the conditions of a single node */
        boolean inCondition = false;
        /** the name of the current node being iterated. */
        StringBuffer currentNode = new StringBuffer();
        StringBuffer currentCondition = new StringBuffer();
        List<String> conditions = new ArrayList<String>();
        
        StringBuffer sb = new StringBuffer();
        for (char c : fieldPath.toCharArray()) {
            if (c == '/' && !inCondition){
                currentNode = new StringBuffer();
                // An entry is stored at every unbracketed slash, including the leading one, so it
                // belongs to the node that ends there.
                conditions.add(currentCondition.toString());
                currentCondition = new StringBuffer();
                sb.append(c);
            }else if (c == '[' && !currentNode.toString().equals("CustomField")){
                inCondition = true;
                currentCondition.append(c);
            }else if (c == ']' && inCondition){
                inCondition = false;
                currentCondition.append(c);
            }else if (inCondition){
                currentCondition.append(c);
            }else {
                currentNode.append(c);
                sb.append(c);
            }
        }
        
        fieldPath = sb.toString();
        if (SearchSchemaHelper.isCustomField(fieldPath))
            fieldPath = CustomFieldXPathConverter.getActualXpath(fieldPath);
        
        inCondition = false;
        Iterator<String> condIterator = conditions.iterator();
        // File is not indexed in the section prefix
        result.append(searchSchemaHelper.getEcmfCompliantSectionTypeWIndices(assetType, true).replace("File[1]", "File"));
        for (char c : fieldPath.toCharArray()) {
            if (c == '/'){
                result.append(condIterator.next());
                result.append(c);
            }else if (!inCondition){
                currentNode.append(c);
                result.append(c);
            }
        }
        // the conditions of the last node
        result.append(currentCondition);
    }
    
    /**
     * generates an xpath to select multiple values of a single xpath separated by a comma.
     */
    public String getMultiValueSelect(String assetType, String fieldPath) {
        // string-join collects every node the path selects, joined with commas; for example, two
        // values a and b give "a,b". PASSING binds the row's XML as $p.
        StringBuffer sb = new StringBuffer();
        sb.append("XMLCAST(XMLQuery('string-join($p");
        sb.append(searchSchemaHelper.getEcmfCompliantSectionTypeWIndices(assetType, true));
        // a relative path gets a wildcard step after the section
        if (!fieldPath.startsWith("/"))sb.append("/*/");
        if (SearchSchemaHelper.isCustomField(fieldPath))
            sb.append(escapeLiteral(CustomFieldXPathConverter.getActualXpath(fieldPath)));
        else
            sb.append(escapeLiteral(fieldPath));
        sb.append(", \",\")' PASSING sys_nc_rowinfo$ AS \"p\" RETURNING CONTENT) as varchar2(2000))");
        return sb.toString();
    }
    
    /**
     * builds the select expression used to extract a field's value from the XML in oracle.
     * @param fieldPath
     * @return string custom field xpath or field xpath
     */
    public String getExtractValue(String assetType, String fieldPath) {
        // The custom-field test comes first, so a custom-field path never reaches the bracket
        // branch. The plain branch uses extractvalue, which yields a single value.
        if (SearchSchemaHelper.isCustomField(fieldPath)) {
            return getCustmFieldSelect(assetType, fieldPath);
        }else if (fieldPath.contains("[")){
            return getFieldSelectWithCond(assetType, fieldPath);
        }else {
            StringBuffer sb = new StringBuffer();
            sb.append("extractvalue(sys_nc_rowinfo$, '");
            sb.append(escapeLiteral(getDisplayXpath(assetType, fieldPath)));
            sb.append("')");
            return sb.toString();
        }
    }

    protected String getDisplayXpath(String assetType, String xpath){
        if (assetType.endsWith("ECMFSpec")){
            String result = assetType + xpath;
            if (!result.startsWith("/"))
                return "/" + result;
            return result;
        }
            
        return searchSchemaHelper.prepareSelectXpath(assetType, xpath);
    }

    /**
     * Renders a standalone where-clause condition; getAssetCondition below renders a fragment for
     * the shared xmlexists bracket. Both are fixed to ORACLE.
     */
    protected String getCondition(Predicate predicate) {
        return getConditionBuilderFactory().getCondition(DBTypeEnum.ORACLE, predicate);
    }
    
    protected String getAssetCondition(Predicate predicate) {
        return getConditionBuilderFactory().getAssetCondition(DBTypeEnum.ORACLE, predicate);
    }
    
    /**
     * adds the join that is common to the oracle searches.
     */
    public void joinOntoMdm(StringBuffer searchBuffer) {
        // The JOIN compares t.mdmdocid with the document id, so the caller's query must alias its
        // table as t.
        searchBuffer.append(" \r\n");
        searchBuffer.append("JOIN mdm_metadata ").append(MDM_ALIAS).append(SPACEY_ON);
        searchBuffer.append(" t.mdmdocid   = extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId'))");
    }

}

package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL text over mdm_metadata that tests and extracts values from each row's XML document.
 * Path fragments placed inside a single-quoted SQL literal go through escapeLiteral.
 */
public class AssetSearchQueryBuilder
{
	private static final String MDM_ALIAS = "mdm";
	public static final String DOCID_ALIAS = "docId";
	private static final String COL_ALIAS = "mdm_col";
	
	public String buildQuery( ExpNode condition, boolean onlyOriginals, ExpNode generalConditions )
	{
		return buildQuery( condition, new ArrayList<SearchColumn>(), onlyOriginals, generalConditions );
	}
	public String buildQuery( ExpNode condition, List<SearchColumn> resultColumns, boolean onlyOriginals, ExpNode generalConditions )
	{
		StringBuilder query = new StringBuilder();
		//Select
		buildSelect( query, resultColumns );
		query.append( "from mdm_metadata " );
		query.append( MDM_ALIAS );
		query.append( "\r\n" );
		
		// Conditions
		boolean where = condition != null;
		if( condition != null )
		{
			buildSingleAssetCondition( query, condition );
		}
		// Other conditions
		if( (generalConditions != null ) && ( ( generalConditions instanceof ExpValue ) || ! ( (ExpList) generalConditions ).isEmpty() ) )
		{
			// Reached only for a single value or a non-empty list, so a bare empty list adds
			// nothing here. The where clause is opened by the first condition written.
			query.append( where ? " AND " : "where " );
			where = true;
			buildOtherConditions( generalConditions, query );
		}
		
		// Only original assets
		if(onlyOriginals)
		{
			query.append( where ? " and " : "where " );
			query.append(getOnlyOriginals());
		}

		return query.toString();
	}
    private void buildOtherConditions(ExpNode condition,StringBuilder query)
    {
		// value.
		if( condition instanceof ExpValue )
		{
			Predicate predicate = ( (ExpValue) condition ).getPredicate();
			query.append( ConditionBuilder.getCondition( predicate ) );
		}
		// list
		else if( condition instanceof ExpList )
		{
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			if( nodes.isEmpty() )
			{
				// An empty list writes nothing rather than "()", which would not be a valid
				// condition.
				return;
			}
			// Make sql operator.
			String listOperator = list.getSqlOperator();
			// Parentheses keep each list's operator grouped when lists nest.
			query.append( "(" );
			boolean written = false;
			for( int i = 0; i < nodes.size(); i++ )
			{
				ExpNode node = nodes.get( i );
				// An empty nested list writes nothing, so it gets no operator either.
				if( node instanceof ExpList && ( (ExpList) node ).isEmpty() )
				{
					continue;
				}
				if( written )
				{
					query.append( listOperator );
				}
				buildOtherConditions( node, query );
				written = true;
			}
			query.append( ")" );
		}
    }
	// Builds a query that returns the full serialized documents.
	public String buildQueryForFullDoc( ExpNode condition, boolean onlyOriginals )
	{
		StringBuilder query = new StringBuilder();
		// Select
		query.append( "select XMLSERIALIZE(content " + MDM_ALIAS + ".OBJECT_VALUE as clob no indent) \r\n" );
		query.append( "from mdm_metadata " + MDM_ALIAS + "\r\n" );
		// Conditions
		if( condition != null )
		{
			buildSingleAssetCondition( query, condition );
		}
		if(onlyOriginals)
		{
			query.append( condition != null ? " and " : "where " );
			query.append(getOnlyOriginals());
		}

		return query.toString();
		
	}
    /**
     * Matches rows whose ECMFSpec root has no originalDocumentId attribute; these count as
     * original assets.
     */
    public String getOnlyOriginals()
    {
    	LogicalOperator operator = LogicalOperator.ISNULL;
    	Predicate origAssetCond = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, operator, false);
    	return ConditionBuilder.getCondition(origAssetCond);
    }
	private void buildSelect( StringBuilder query, List<SearchColumn> resultColumns )
	{
		query.append( "Select " );
		boolean appendedDocId = false;
		for( int i = 0; i < resultColumns.size(); i++ )
		{
			SearchColumn sc  = resultColumns.get( i );
			//pre-pend comma
			if( i> 0 )
			{
				query.append( ", " );
			}
			
			//always map DocumentId to the same column so that we don't include it multiple times
			if(sc.getFieldName().equals("@documentId"))
			{
				appendedDocId = true;
				
				query.append( getExtractValue("ECMFSpec", "/@documentId") );
				query.append( " as " );
				query.append( DOCID_ALIAS );
			}
			else
			{
				query.append( getExtractValue(sc.getSectionType(), sc.getFieldName()) );
				query.append( " as " );
				query.append( COL_ALIAS + i );
			}
			
		}
		//always ensure that we included the the documentId as the last column
		if(!appendedDocId)
		{
			if(resultColumns.size() > 0)
				query.append( ", " );
			query.append( getExtractValue("ECMFSpec", "/@documentId") );	
			query.append( " as " );
			query.append( DOCID_ALIAS );			
		}		

		query.append( "\r\n" );
	}
	
	private void buildSingleAssetCondition( StringBuilder query, ExpNode condition )
	{
		query.append( "where xmlexists('$p" );
		
		// Only the first predicate's section type, found depth-first, sets the context node; without
		// one, all items are searched. Every predicate in the tree is then tested inside its brackets.
		String assetType = findFirstAssetType( condition );
		if(assetType == null || assetType.isEmpty() || assetType.equals("/") || assetType.equals("//"))
		{
			//support the search for all items
			query.append("//*");
		}
		else
		{
			// Escaped because the path sits inside the single-quoted xmlexists argument.
			query.append( escapeLiteral( getEcmfCompliantSectionType(assetType, true) ) );
		}
		
		query.append( "[" );
		buildSingleAssetConditionRec( query, condition );
		// sys_nc_rowinfo$ is the row's XML value, bound to $p for the path.
		query.append( " ]' passing sys_nc_rowinfo$ AS \"p\")" );
	}
	
    private String findFirstAssetType(ExpNode condition)
    {
		// value.
		if( condition instanceof ExpValue )
		{
			Predicate predicate = ( (ExpValue) condition ).getPredicate();
			return predicate.getFieldLeftSectionType();
		}
		// list
		else if( condition instanceof ExpList )
		{
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			for( int i = 0; i < nodes.size(); i++ )
			{
				ExpNode node = nodes.get( i );
				String assetType = findFirstAssetType(node);
				// A value with a null section type is skipped so a later sibling can supply one.
				if(assetType != null)
				{
					return assetType;
				}
			}
		}
		return null;    	
    }

    
    
    private void buildSingleAssetConditionRec(StringBuilder query, ExpNode condition)
    {
		// value.
		if( condition instanceof ExpValue )
		{
			Predicate predicate = ( (ExpValue) condition ).getPredicate();
			query.append( AssetConditionBuilder.getCondition( predicate ) );
		}
		// list
		else if( condition instanceof ExpList )
		{
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			// Make sql operator.
			String listOperator = "AND".equals( list.getOperator() ) ? " and " : " or ";
			query.append( "(" );
			for( int i = 0; i < nodes.size(); i++ )
			{
				ExpNode node = nodes.get( i );
				if( i > 0 )
				{
					query.append( listOperator );
				}
				buildSingleAssetConditionRec( query, node );
			}
			query.append( ")" );
		}
    }

    
	/**
	 * Generates a multi value select statement
	 * 
	 * @param assetType
	 * @param xpath
	 */
	public static String getMultiValueSelect(String assetType, String xpath)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("XMLCAST(");
		sb.append("XMLQuery('string-join($p");
		
		sb.append(escapeLiteral(getEcmfCompliantSectionTypeWIndices(assetType, true)));
		//Relative xpaths get a wildcard step after the section
		if(!xpath.startsWith("/")){
			sb.append("/*/");
		}
		
		sb.append(escapeLiteral(xpath));
		sb.append(", \",\")' PASSING sys_nc_rowinfo$ AS \"p\" RETURNING CONTENT)");
		// The comma-joined values must fit the 2000-character cast.
		sb.append(" as varchar2(2000))");
		return sb.toString();
	}
	
    /**
     * Builds a select for custom fields that goes directly against the document
     * 
     * @param assetType
     * @param xpath
     * @return the select expression
     */
    public static String getCustmFieldSelect(String assetType, String xpath)
    {
    	StringBuilder sb = new StringBuilder();    	
    	sb.append("xmlcast(");
    	sb.append("XMLQuery('");
    	sb.append(escapeLiteral(AssetSearchQueryBuilder.getEcmfCompliantSectionTypeWIndices(assetType, true)));
    	sb.append(escapeLiteral(CustomFieldXPathConverter.getActualXpath(xpath)));
    	// Refers to the table by the literal alias mdm, so this expression only works where the
    	// from clause uses MDM_ALIAS.
    	sb.append("' PASSING mdm.OBJECT_VALUE RETURNING CONTENT)");    	
    	sb.append(" AS VARCHAR2(2000))");
    	
    	return sb.toString();
    }

    /**
     * This gets the extract values
     * 
     * @param assetType
     * @param xpath
     * @return the select expression
     */
    public static String getExtractValue(String assetType, String xpath)
    {
    	//custom fields are selected directly from the document
    	if(SearchSchemaHelper.isCustomField(xpath))
    	{
    		// Custom field paths are rewritten through CustomFieldXPathConverter. Other paths go
    		// to extractvalue with only the section prefix added.
    		return getCustmFieldSelect(assetType, xpath);
    	}
    	else
    	{
    		StringBuffer sb = new StringBuffer();
			sb.append( "extractvalue(sys_nc_rowinfo$, '" );
			sb.append(escapeLiteral(getDisplayXpath(assetType, xpath)));
			sb.append( "')" );
			return sb.toString();    		
    	}
    }

    /**
     * Doubles single quotes so the text stays inside an SQL string literal.
     */
    private static String escapeLiteral(String value)
    {
    	// A null value passes through, and appending it to a builder writes the text "null".
    	return value == null ? null : value.replace("'", "''");
    }

    public static String getDisplayXpath(String assetType, String xpath)
    {
    	// For example "ECMFSpec" with "/@documentId" gives "ECMFSpec/@documentId", with no leading
    	// slash.
    	if(assetType.endsWith("ECMFSpec")){
    		return assetType + xpath;
    	}
    	else
    	{
    		SearchSchemaHelper ssh = new SearchSchemaHelper();
    		return ssh.prepareSelectXpath(assetType, xpath);	
    	}
    }
    
	/**
	 * Encodes a search string.
	 */
	public static String encodeString(String str)
	{
		final char BACK_SLASH = '\\';
		final char UNDER_SCORE = '_';
		final char DASH = '-';
		char[] arr = str.toCharArray();
		StringBuffer buf = new StringBuffer();
		for(char c : arr){
			if(c == UNDER_SCORE || c == DASH){
				buf.append(BACK_SLASH);
			}

			buf.append(c);
		}

		return buf.toString();
	}	
	
}

/*
 * Turns a single search predicate into a condition string for Oracle or PostgreSQL. The data type
 * of the predicate's left field, looked up in DataTypeMappingReader, picks the builder class. The
 * database type then fills that builder with the dialect's function names and XML fragments before
 * getCondition is called. Field conditions and asset conditions use two separate builder families.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetBooleanConditionBuilder;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetConditionBuilder;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetNumberConditionBuilder;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetStringConditionBuilder;
import com.sysavio.metadatamanager.search.assetconditionbuilder.pg.PgAssetStringConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.BooleanConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.ConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.DateConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.NumberConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.StringConditionBuilder;
import com.sysavio.metadatamanager.search.oracle.TimeConditionBuilder;
import com.sysavio.metadatamanager.search.pg.PgDateConditionBuilder;
import com.sysavio.metadatamanager.search.pg.PgStringConditionBuilder;
import com.sysavio.metadatamanager.util.DBTypeEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

public class ConditionBuilderFactory {
	
	
	/**
	 * Shared with every builder created, which receives it before it builds anything.
	 */
	private SearchSchemaHelper searchSchemaHelper;
	
	
	public SearchSchemaHelper getSearchSchemaHelper() {
		return searchSchemaHelper;
	}


	public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
		this.searchSchemaHelper = searchSchemaHelper;
	}

	/**
	 * Determines the type of a predicate and generates the appropriate ConditionBuilder for it.
	 * 
	 * @param predicate
	 * @return the constructed ConditionBuilder object.
	 */
	private ConditionBuilder getConditionBuilder(DBTypeEnum dbType, Predicate predicate){
		DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		ConditionBuilder result;	
		
		
		String dataType = dtr.determineDataType(predicate.getFieldLeft());				

		

		
		// A field with no known type, or one of an unlisted type, falls back to the plain
		// ConditionBuilder.
		if (dataType == null){
			result = new ConditionBuilder(predicate);
		}
		else if (dataType.equals("integer") || dataType.equals("float")){
			result = new NumberConditionBuilder(predicate);
		}	
		else if (dataType.equals("string")){
			// Only strings and dates have a PostgreSQL-specific builder; numbers, times and
			// booleans use the same class for both databases.
			if(dbType == DBTypeEnum.ORACLE){
				result = new StringConditionBuilder(predicate);
			}else{
				result = new PgStringConditionBuilder(predicate);
			}
			
		}
		else if (dataType.equals("time")){			
			result = new TimeConditionBuilder(predicate);	
			
		}				
		else if (dataType.equals("date")){
			if(dbType == DBTypeEnum.ORACLE){
				result = new DateConditionBuilder(predicate);
			}else{
				result = new PgDateConditionBuilder(predicate);
			}			
		}
		else if (dataType.equals("boolean")){
			result = new BooleanConditionBuilder(predicate);				
		}				
		else{
			result = new ConditionBuilder(predicate);
		}
		
		return initConditionBuilder(dbType, result);
	}	
	
	
	/**
	 * Public so that builders created outside this factory can be given the same setup; the values
	 * are dialect-specific SQL fragments and function names stored on the builder.
	 */
	public ConditionBuilder initConditionBuilder(DBTypeEnum dbType, ConditionBuilder result){
		result.setSearchSchemaHelper(searchSchemaHelper);

		if (dbType == DBTypeEnum.ORACLE){
			result.setStartsWithFunc("fn:starts-with");
			result.setXmlContains("contains(mdm.OBJECT_VALUE, 'HASPATH(");
			result.setXmlContainsEnds(")')");
			result.setXmlDateFormat("'fn:dateTime(xs:date(\"'yyyy-MM-dd'\"), xs:time(\"'HH:mm:ss'\"))'");
			
			result.setXmlExistsEnd("' passing sys_nc_rowinfo$ as \"p\")");
			result.setXmlExistsStart("xmlexists('$p");
			
			result.setXmlQueryForCustomField("xmlcast(XMLQUERY('");
			
			result.setXmlQueryReturn(" PASSING MDM.OBJECT_VALUE AS \"p\" RETURNING CONTENT) as varchar2(4000) ");			
			result.setPathPrefix("$p");
		}
		else {
			// On PostgreSQL a contains test counts xpath matches on mdm.document. array_length is
			// NULL for an empty array, so coalesce turns no match into 0.
			result.setStartsWithFunc("starts-with");
			result.setXmlContains("coalesce(array_length(xpath('");
			result.setXmlContainsEnds("',mdm.document),1),0)");			
			// Dates are given as a plain yyyy-MM-dd pattern here, while Oracle wraps the pattern
			// in an fn:dateTime expression.
			result.setXmlDateFormat("yyyy-MM-dd");
			result.setXmlExistsEnd("' passing document)");
			result.setXmlExistsStart("xmlexists('");
			
			// A custom field reads the first xpath match and casts it to varchar(4000), the
			// counterpart of Oracle's XMLQUERY with xmlcast.
			result.setXmlQueryForCustomField("((xpath('");
			result.setXmlQueryReturn(", mdm.document))[1]::varchar(4000) ");
			// PostgreSQL paths need no prefix because xmlexists passes the document as context,
			// whereas Oracle paths start from the $p variable.
			result.setPathPrefix("");
		}
		
		
		return result;		
	}
	
	
	
	
	/**
	 * Gets a database specific condition of a Predicate.
	 * 
	 * @param predicate
	 * @return
	 */
	public String getCondition(DBTypeEnum dbType, Predicate predicate){
		ConditionBuilder conditionBuilder = getConditionBuilder(dbType, predicate);
		return conditionBuilder.getCondition();		
	}
	
	
	
	/**
	 * Gets a database specific condition of a Predicate.
	 * 
	 * @param predicate
	 * @return
	 */
	public String getAssetCondition(DBTypeEnum dbType, Predicate predicate){
		// Asset predicates go through the asset builder family instead of the field one.
		AssetConditionBuilder conditionBuilder = getAssertConditionBuilder(dbType, predicate);
		return conditionBuilder.getCondition();		
	}
	
	
	
	
	
	/**
	 * Unlike the field builders, this has no date or time branch, so those types get the plain
	 * AssetConditionBuilder; only the starts-with and ends-with function names differ by dialect.
	 */
	private AssetConditionBuilder getAssertConditionBuilder(DBTypeEnum dbType, Predicate predicate){
		DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		AssetConditionBuilder result;				
		String dataType = dtr.determineDataType(predicate.getFieldLeft());			
		
		boolean isOracle = dbType == DBTypeEnum.ORACLE;		
	
		if (dataType == null){
			result = new AssetConditionBuilder(predicate);
		}
		else if (dataType.equals("integer") || dataType.equals("float")){
			result = new AssetNumberConditionBuilder(predicate);
		}	
		else if (dataType.equals("string")){
			if (isOracle){
				result = new AssetStringConditionBuilder(predicate);
			}else{
				result = new PgAssetStringConditionBuilder(predicate);
			}
			
		}
		else if (dataType.equals("boolean")){
			result = new AssetBooleanConditionBuilder(predicate);				
		}				
		else{
			result = new AssetConditionBuilder(predicate);
		}
		
		result.setSearchSchemaHelper(getSearchSchemaHelper());
		
		if (isOracle){
			result.setStartsWithFuncName("fn:starts-with");		
			result.setEndsWithFuncName("fn:ends-with");
		}
		else{
			result.setStartsWithFuncName("starts-with");		
			result.setEndsWithFuncName("ends-with");
		}
		
		return result;
	}
	
	
	
	
	

}

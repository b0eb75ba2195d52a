/*
 * Builds the PostgreSQL forms of the asset search SQL, reading the XML column document of
 * mdm_metadata (alias mdm) through xpath(), xmlexists and XMLSERIALIZE in place of the inherited
 * forms. Element paths get /text() appended unless they end at an attribute. Since xpath() returns
 * an array, [1] picks the first match before the cast to text, with a further cast to timestamp
 * when DataTypeMappingReader reports the path as date. Predicate conditions come from the
 * condition builder factory keyed on POSTGRESQL, so the Pg condition builders render them.
 */
package com.sysavio.metadatamanager.search.pg;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DBTypeEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

public class PgAssetSearchQueryBuilder extends AssetSearchQueryBuilder {

  public PgAssetSearchQueryBuilder(SearchSchemaHelper searchSchemaHelper) {
    super(searchSchemaHelper);
  }
  
  @Override
  public String buildQueryForFullDoc(ExpNode condition, boolean onlyOriginals) {
    StringBuffer query = new StringBuffer();
    query.append("select XMLSERIALIZE(content mdm.document as text) \r\n");
    query.append("from mdm_metadata mdm\r\n");

    query.append(buildWhere(condition, onlyOriginals, null));
    return query.toString();
  }
  
  @Override
  protected void buildCombinedCondition(StringBuffer query, ExpNode condition) {
    // Only 'passing document)' follows the path, so appendCombinedConditionPath must write the
    // closing quote of the literal and the space before passing.
    query.append(" xmlexists('");    
    appendCombinedConditionPath(query, condition);
    query.append("passing document)");
  }
  
  @Override
  protected String getCustmFieldSelect(String assetType, String xpath) {
    StringBuffer sb = new StringBuffer();
    String dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
    sb.append("(xpath('");
    appendCustomFieldSelectPath(sb, assetType, xpath);
    sb.append("', mdm.document))[1]::text");

    // determineDataType must not return null here, since equals is called on its result; date
    // values are cast to timestamp so they compare chronologically rather than as text.
    if (dataType.equals("date")) {
      sb.append("::timestamp without time zone");
    }
    return sb.toString();
  }

  @Override
  protected String getFieldSelectWithCond(String assetType, String xpath) {
    StringBuffer result = new StringBuffer();
    StringBuffer path = new StringBuffer();
    appendFieldWithCond(assetType, xpath, path);
    // an element's value is its text, as in getExtractValue
    if (!path.toString().matches(".*/@[^/\\[\\]]+")) {
      path.append("/text()");
    }
    result.append("(xpath('");
    result.append(SearchSchemaHelper.encodeValue(path.toString()));
    // In PostgreSQL an explicit cast to varchar(2000) cuts longer values to 2000 characters.
    result.append("', mdm.document))[1]::varchar(2000)");        
    return result.toString();
  }
  
  @Override
  public String getExtractValue(String assetType, String xpath) {
    // Order matters: custom fields go first, then any path with a predicate bracket, so the plain
    // branch below only sees paths without brackets.
    if (SearchSchemaHelper.isCustomField(xpath)) {
      return getCustmFieldSelect(assetType, xpath);
    }
    if (xpath.contains("[")) {
      return getFieldSelectWithCond(assetType, xpath);
    }
    StringBuffer sb = new StringBuffer();
    sb.append("(xpath('");
    sb.append(getDisplayXpath(assetType, xpath));
    if (xpath.indexOf('@') == -1) {
      sb.append("/text()");
    }
    sb.append("', mdm.document))[1]::text");
    String dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
    if (dataType.equals("date")) {
      sb.append("::timestamp without time zone");
    }
    return sb.toString();
  }

  @Override
  protected String getCondition(Predicate predicate) {
    return getConditionBuilderFactory().getCondition(DBTypeEnum.POSTGRESQL, predicate);
  }

  @Override
  public String getMultiValueSelect(String assetType, String xpath) {
    StringBuffer sb = new StringBuffer();
    sb.append("array_to_string(xpath('");
    sb.append(searchSchemaHelper.getEcmfCompliantSectionTypeWIndices(assetType, true));
    // a relative path gets a wildcard step after the section
    if (!xpath.startsWith("/")) {
      sb.append("/*/");
    }
      
    if (SearchSchemaHelper.isCustomField(xpath)) {
      sb.append(CustomFieldXPathConverter.getActualXpath(xpath));
    } else {
      sb.append(xpath);
    }
    // The check covers the whole built path, section prefix included, so an @ anywhere in it
    // suppresses /text().
    if (sb.indexOf("@") == -1) {
      sb.append("/text()");
    }
    sb.append("', document), ',', '')");
    return sb.toString();
  }
  
  @Override
  public String buildGetFieldValuesQuery(String path,Long documentId, String tableName){
    // unnest yields one row per node matched by path, which is inserted verbatim with no /text()
    // added.
    StringBuffer query = new StringBuffer("select unnest(xpath('");
    query.append(path);
    query.append("', document))::text as value ");
    query.append(" from ").append(tableName);
    query.append(" where document_id = ");
    query.append(documentId);
    return query.toString();
  }
  
  @Override
  protected String getAssetCondition(Predicate predicate) {
    return getConditionBuilderFactory().getAssetCondition(DBTypeEnum.POSTGRESQL, predicate);
  }
  
  @Override
  public void joinOntoMdm(StringBuffer query) {
    query.append(" \r\n");
    query.append("JOIN mdm_metadata ").append("mdm").append("\r\n");
    // The parenthesis opened after ON is left open, so whatever is appended next must close it.
    query.append("ON (");
    query.append(" t.mdmdocid   = mdm.document_id");
  }
  
}

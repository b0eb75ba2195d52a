/*
 * Builds Oracle SQL condition strings for string-valued search predicates. Most operators place an
 * XPath test inside the XMLExists wrapper from getXmlExistsStart and getXmlExistsEnd, while
 * contains and notContains build an Oracle Text contains call over mdm.OBJECT_VALUE. When the
 * predicate ignores case, getXpathTail and the right-hand-side methods both upper-case their side,
 * so the two sides match regardless of case.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.Utils;

public class StringConditionBuilder extends ConditionBuilder {

  public StringConditionBuilder(Predicate predicate) {
    super(predicate);
  }

  @Override
  protected String equal() {
    return simpleConditionHelper(" = ");
  }

  @Override
  protected String notEqual() {
    return simpleConditionHelper(" != ");
  }
  
  /**
   * Method overridden for ignore case handling
   * return xpath to string to compare
   */
  @Override
  protected String getXpathTail() {
    String xpathTail = super.getXpathTail();
    
    // Custom fields keep the inherited tail unchanged, with no case folding.
    if(isCustomField())
      return xpathTail;
    
    // The ignore-case test must come before the plain attribute test, or an attribute would never
    // be upper-cased.
    if (predicate.getIgnoreCase() && xpathTail.contains("@")) {
      return "fn:upper-case(" + xpathTail + ")";
    }
    
    if (xpathTail.contains("@")) {
      return xpathTail;
    }
    
    if (predicate.getIgnoreCase()) {
      return "fn:upper-case(text())";
    }
    
    return "text()";
  }

  /**
   * return full path to element preceding xpath to compare to rhs value
   */
  @Override
  protected String getXpathMinusTail() {
    StringBuffer sb = new StringBuffer(getXpathStart()); 
    String fieldLeft = predicate.getFieldLeft();
    // For attribute fields the path is cut at the last slash, e.g. "a/b/@c" gives "a/b"; with no
    // slash, lastIndexOf gives -1, Math.max turns it into 0 and nothing is appended.
    if (fieldLeft.contains("@")) {
      int stopIndex = fieldLeft.lastIndexOf("/");
      sb.append(SearchSchemaHelper.encodeValue(fieldLeft.substring(0, Math.max(stopIndex, 0))));
      if (stopIndex == 0 && predicate.fieldLeftIsWildCard()) {
        sb.append("/*");
      }
    } else {
      sb.append(SearchSchemaHelper.encodeValue(fieldLeft));
    }
    return sb.toString();
  }
  
  /**
   * Method overridden for ignore case and to quote the rhs value
   * @param index
   */
  @Override
  protected String getRhsValue(int index){
    StringBuffer sb = new StringBuffer("\"");
    // The value is upper-cased before escaping, so a"b with ignore case becomes "A""B".
    if (predicate.getIgnoreCase()) {
      sb.append(escapeStringLiteral(super.getRhsValue(index).toUpperCase()));
    } else {
      sb.append(escapeStringLiteral(super.getRhsValue(index)));
    }
    sb.append("\"");
    return sb.toString();
  }

  /**
   * Doubles embedded double quotes so the value stays inside an XQuery string literal
   * @param value
   */
  private String escapeStringLiteral(String value) {
    return value == null ? null : value.replace("\"", "\"\"");
  }

  /**
   * Rhs value with ignore case handling, not quoted
   * @param index
   */
    protected String getUnquotedRhsValue(int index){
      // Applies the same case handling as getRhsValue but adds no quotes or escaping.
      StringBuffer sb = new StringBuffer();
      if (predicate.getIgnoreCase()) {
        sb.append(super.getRhsValue(index).toUpperCase());
      } else {
        sb.append(super.getRhsValue(index));
      }
      return sb.toString();
    }
    
  @Override
  protected String in() {
    return inHelper("or", "=");
  }

  @Override
  protected String notIn() {
    return inHelper("and", "!=");
  }
  
  @Override
  protected String contains() {
    // Oracle Text contains returns a score, so "> 0" tests for a match and "= 0" for no match.
    return containsHelper(">");
  }
  
  @Override
  protected String notContains() {
    return containsHelper("=");
  }
  
  protected String containsHelper(String containsOperator){
    StringBuffer condition = new StringBuffer("contains(mdm.OBJECT_VALUE, '");
    String xpath = getFullXpath();
    // Uses the raw inherited value, so ignore case is not applied here.
    condition.append(Utils.encodeString(super.getRhsValue(0)));
    condition.append(" INPATH (");
    condition.append(xpath);
    condition.append(")') ");
    condition.append(containsOperator);
    condition.append(" 0 ");
    return condition.toString();
  }
  
  @Override
  protected String startsWith() {
    return getFuncCondition(getStartsWithFuncName());
  }
  
  private String getFuncCondition(String function){
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    String customCriteria = "";
    String xpathMinusTail;
    // For custom fields the field-name test is joined with "and" to the function call inside the
    // same predicate brackets.
    if(isCustomField()){
    	xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustFieldName() + " and ";
    }else{
    	xpathMinusTail     = getXpathMinusTail();
    }
    String tail = getXpathTail();
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append(function);
    condition.append("(");
    condition.append(tail);
    condition.append(", ");
    condition.append(getRhsValue(0));
    condition.append(")]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
  }

  @Override
  protected String doesNotStartWith() {
    // Negates the whole XMLExists condition, so nodes that lack the field also satisfy it.
    return "not(" + startsWith() + ")";
  }

  @Override
  protected String endsWith() {
    return getFuncCondition(getEndsWithFuncName());
  }


  @Override
  protected String doesNotEndWith() {
    return "not(" + endsWith() + ")";
  }
  
  protected String getStartsWithFuncName(){
    return "fn:starts-with";
  }
  
  protected String getEndsWithFuncName(){
    return "fn:ends-with";
  }

}

/*
 * Adapts the inherited string conditions to PostgreSQL XPath. The compared node can be wrapped in
 * translate for case-insensitive matching. Contains is rendered as an SQL position() test over all
 * matched values joined by commas, and endsWith is built from substring and string-length.
 */
package com.sysavio.metadatamanager.search.pg;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.oracle.StringConditionBuilder;
import com.sysavio.metadatamanager.util.Utils;

public class PgStringConditionBuilder extends StringConditionBuilder {
     
  public PgStringConditionBuilder(Predicate predicate) {
    super(predicate);
  }
  
  @Override
  protected String getXpathTail() {
    String xpathTail = super.getXpathTail();
    
    if (isCustomField()) {
      return xpathTail;
    }
    
    if (predicate.getIgnoreCase() && xpathTail.contains("@")) {
      // Right-hand values carry their quotes, so for the value 'Ab' this gives
      // translate(@x,'ab','Ab'); custom fields skip this and keep the inherited tail.
      return "translate(" + xpathTail + "," + getRhsValue(0).toLowerCase() + "," + getRhsValue(0) + ")";
    } else if (xpathTail.contains("@")) { 
      return xpathTail;          
    } else if (predicate.getIgnoreCase()) {
      return "translate(text()," + getRhsValue(0).toLowerCase() + "," + getRhsValue(0) + ")";
    }    
    
    return "text()";
  }
  
  @Override
  protected String containsHelper(String containsOperator){
     StringBuffer condition = new StringBuffer("position('");
     condition.append(Utils.encodeString(getUnquotedRhsValue(0)));
     condition.append("' in array_to_string(xpath('");
     condition.append(getFullXpath());
     condition.append("', mdm.document),',',''))");
     // position returns 0 when the value is absent from the joined matches, so containsOperator
     // decides the outcome, for example > 0 for found.
     condition.append(containsOperator);
     condition.append(" 0 ");
     return condition.toString();
  }
  
  @Override
  protected String getStartsWithFuncName() {
    return "starts-with";
  }
  
  @Override
  protected String getEndsWithFuncName() {
    return "ends-with";
  }
    
  @Override
  protected String endsWith() {
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    String xpathMinusTail;
    
    String customCriteria = ""; 
    if (isCustomField()) {
      xpathMinusTail = getCustomFieldXpath();      
      customCriteria = getCustFieldName() + " and ";
    } else {
      xpathMinusTail = getXpathMinusTail();
    }
    String tail = getXpathTail();
    
    condition.append(xpathMinusTail);         
    condition.append("[");
    condition.append(customCriteria);
    
    // length of the value without its surrounding quotes
    int valueLength = getRhsValue(0).length() -2;
    condition.append("substring(").append(tail).append(", string-length(").append(tail)
             .append(") + 1 - ").append(valueLength).append(", "). append(valueLength).append(") =");
    condition.append(getRhsValue(0));
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();    
  }
 
}

/*
 * Builds conditions for numeric fields, checking first that every right value parses as the type
 * the mapping reader gives for the field. An "integer" field needs values that parse as long, a
 * "float" field needs values that parse as float, and any other type is not checked. Most
 * operators then call the shared helpers, while between() writes its own inclusive range.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

public class NumberConditionBuilder extends ConditionBuilder {

  public NumberConditionBuilder(Predicate predicate) {
    super(predicate);
    
  }


  /**
   * NumberFormatException is a subclass of IllegalArgumentException, which fits the declared
   * throws; the parsed numbers are not kept, because only whether parsing succeeds matters.
   */
  private void validateNumber() throws IllegalArgumentException {
    DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
    String dataType = dtr.determineDataType(predicate.getFieldLeft());
    
    // parsing throws NumberFormatException for values that do not match the field type
    if ("integer".equals(dataType)) {
      for (String value : getValues()) {
        Long.parseLong(value);
      }
    }
    if ("float".equals(dataType)) {
        for (String value : getValues()) {
          Float.parseFloat(value);
        }
      }
  }

  @Override
  protected String equal() {
    validateNumber();
    return simpleConditionHelper("=");
  }

  @Override
  protected String notEqual() {
    validateNumber();
    return simpleConditionHelper("!=");
  }

  @Override
  protected String greaterThan() {
    validateNumber();
    return simpleConditionHelper(">");
  }

  @Override
  protected String greaterThanEqual() {
    validateNumber();
    return simpleConditionHelper(">=");
  }

  @Override
  protected String lessThan() {
    validateNumber();
    return simpleConditionHelper("<");
  }

  @Override
  protected String lessThanEqual() {
    validateNumber();
    return simpleConditionHelper("<=");
  }

  @Override
  protected String in() {
    validateNumber();
    // The connector and operator for the shared list helper differ from notIn(): "or" with "="
    // here, "and" with "!=" there.
    return inHelper("or", "=");
  }

  @Override
  protected String notIn() {
    validateNumber();
    return inHelper("and", "!=");
  }

  
  @Override
  protected String between() {
    // Uses the first two values as inclusive bounds, e.g. 5 and 10 give tail>=5 and tail<=10.
    // Values of unchecked types are inserted as given.
    validateNumber();
    List<String> values = getValues();
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    String xpathTail = getXpathTail();
    String customCriteria= "";
    String xpathMinusTail;
    if(isCustomField()){
		xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustomCriteria();
    }else{
    	xpathMinusTail = getXpathMinusTail();
    }
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append(xpathTail);
    condition.append(">=");
    condition.append(values.get(0));
    condition.append(" and ");
    condition.append(xpathTail);
    condition.append("<=");
    condition.append(values.get(1));
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
  }
}

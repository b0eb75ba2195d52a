/*
 * Builds conditions for time-of-day fields through the shared simple helper. Its getRhsValue
 * override checks that each value has the HH:mm:ss shape and wraps it in an xs:time constructor.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.Predicate;

public class TimeConditionBuilder extends ConditionBuilder {

  public TimeConditionBuilder(Predicate predicate) {
    super(predicate);
  }
    
  @Override
  protected String equal() {
    return simpleConditionHelper("=");
  }
  
  @Override
  protected String greaterThan() {
    return simpleConditionHelper(">");
  }

  @Override
  protected String greaterThanEqual() {
    return simpleConditionHelper(">=");
  }

  @Override
  protected String lessThan() {
    return simpleConditionHelper("<");
  }

  @Override
  protected String lessThanEqual() {
    return simpleConditionHelper("<=");
  }


  @Override
  protected String notEqual() {
    return simpleConditionHelper("!=");
  }
  
  // wraps the rhs value in an xs:time constructor
  @Override
  protected String getRhsValue(int index){
    String time = super.getRhsValue(index);
    // Only the digit shape is checked here, so a value such as "25:61:00" passes this test.
    if(!time.matches("\\d\\d:\\d\\d:\\d\\d")){
      throw new IllegalArgumentException("Unable to parse time: " + time);
    }
    return  "xs:time(\"" + super.getRhsValue(index) + "\")";
  }
  
}

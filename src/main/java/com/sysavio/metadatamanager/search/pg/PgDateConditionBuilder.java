/*
 * Turns a date predicate into PostgreSQL conditions that take the first match of the field path in
 * mdm.document, cast it to timestamp without time zone and compare it with bounds formatted by
 * getXmlDateFormat. Each operator works on whole days: the given date goes through truncateTime
 * and, where an upper bound is needed, addDays moves it one day on, so equality becomes the
 * half-open range [start, start + 1 day). Operators named with Today use getRelativeDate, except
 * equalToToday, which reads the current clock. getXpath builds the path they share, and each
 * format adds /text() after it.
 */
package com.sysavio.metadatamanager.search.pg;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.oracle.DateConditionBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PgDateConditionBuilder extends DateConditionBuilder {
    
  public PgDateConditionBuilder(Predicate predicate) {
    super(predicate);
  }

  @Override
  protected String equal() {
    // SimpleDateFormat is not thread-safe, so each call makes its own. It formats in the JVM
    // default time zone, and the bound reaches the database as text compared with a zone-less
    // timestamp. For a value on day D at 14:30, start is D 00:00 and end is D+1 00:00, so any time
    // on D matches.
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(getFirstDate());
    Date endDate = addDays(startDate, 1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s' " +
                             "and (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate),                                                        
                                         getXpath(), 
                                         xmlDateFormat.format(endDate));
  }

  @Override
  protected String greaterThan() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // Greater than a day means from the start of the next day, so every time on the given day
    // itself is excluded.
    Date startDate = addDays(truncateTime(getFirstDate()),1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }

  @Override
  protected String greaterThanEqual() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(getFirstDate());
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }
  
  @Override
  protected String lessThan() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // Less than is strict against the day start, so the given day itself is excluded;
    // lessThanEqual instead bounds at the next day start to take the whole day in.
    Date startDate = truncateTime(getFirstDate());
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    

  }

  @Override
  protected String lessThanEqual() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // For day D the bound is D+1 00:00, so a value at D 23:59 still matches.
    Date startDate = addDays(truncateTime(getFirstDate()), 1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }
  
  @Override
  protected String notEqual() {
    // Matches values outside the whole day: before its start or from the next day on.
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(getFirstDate());
    Date endDate = addDays(startDate, 1);

    // The outer parentheses keep the or from binding with other conditions joined to this one by
    // and.
    String conditionFormat = " ((xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s' " +
                             "or (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s')";
    return String.format(conditionFormat, getXpath(), 
                                          xmlDateFormat.format(startDate),                                                        
                                          getXpath(), 
                                          xmlDateFormat.format(endDate));
    
  }

  @Override
  protected String lessThanToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // Strictly before the day of getRelativeDate, whose time of day is dropped first.
    Date startDate = truncateTime(getRelativeDate());
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }

  @Override
  protected String equalToToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // Unlike the other Today operators this uses new Date(), not getRelativeDate, so it always
    // compares with the current day.
    Date startDate = truncateTime(new Date());
    Date endDate = addDays(startDate, 1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s' " +
                             "and (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate),                                                        
                                         getXpath(), 
                                         xmlDateFormat.format(endDate));
  }

  @Override
  protected String notEqualToToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(getRelativeDate());
    Date endDate = addDays(startDate, 1);
    String conditionFormat = " ((xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s' " +
                             "or (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s')";
    return String.format(conditionFormat, getXpath(), 
                                          xmlDateFormat.format(startDate),                                                        
                                          getXpath(), 
                                          xmlDateFormat.format(endDate));
  }
  
  @Override
  protected String notLessThanToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // From the start of the relative day on, so the relative day itself counts as not less.
    Date startDate = truncateTime(getRelativeDate());
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }
  
  @Override
  protected String greaterThanToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // The range starts one day after the relative day, so that day is excluded.
    Date startDate = addDays(truncateTime(getRelativeDate()),1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }

  @Override
  protected String notGreaterThanToday() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    // Bounded at the next day start, so all of the relative day is included.
    Date startDate = addDays(truncateTime(getRelativeDate()), 1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                         xmlDateFormat.format(startDate));    
  }
  
  @Override
  protected String between() {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(getFirstDate());
    // The predicate must be a PredicateRightValue whose value list has at least two entries, the
    // second a String; otherwise the cast or get(1) throws.
    PredicateRightValue prv = (PredicateRightValue) predicate;
    Date endDate = parseDate((String) prv.getValue().get(1));
    endDate = truncateTime(endDate);
    // The end day is moved on by one so that all of it is inside the range: for D1 to D2 the
    // condition is >= D1 00:00 and < D2+1 00:00.
    endDate = addDays(endDate,1);
    String conditionFormat = " (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone >= '%s' " +
                             "and (xpath('%s/text()',mdm.document))[1]::text::timestamp without time zone < '%s'";
    return String.format(conditionFormat, getXpath(), 
                                          xmlDateFormat.format(startDate), 
                                          getXpath(), 
                                          xmlDateFormat.format(endDate));
  }
  
  /**
   * Joins the path before the tail, taken from getCustomFieldXpath for custom fields and from
   * getXpathMinusTail otherwise, to getXpathTail with a slash.
   */
  private String getXpath(){    
    String xpathTail = getXpathTail();
    String xpathMinusTail;
    
    if (isCustomField()) {
      xpathMinusTail = getCustomFieldXpath();
    } else {
      xpathMinusTail = getXpathMinusTail();
    }
    return xpathMinusTail + "/" + xpathTail;  
  }
    
}

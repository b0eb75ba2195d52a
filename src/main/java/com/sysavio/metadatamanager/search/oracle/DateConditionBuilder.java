/*
 * Turns a date predicate into a condition string for each comparison operator by treating every
 * given day as the half-open range from its midnight to the next midnight. Values are read from
 * the predicate, which must be a PredicateRightValue, either as yyyy-MM-dd strings or, for the
 * "today" operators, as an integer day offset from today's midnight. Each condition has the same
 * shape: the exists start, the element path (the custom-field path plus custom criteria, or the
 * normal path), a bracketed test on the xpath tail, and the exists end.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateConditionBuilder extends ConditionBuilder {

  public DateConditionBuilder(Predicate predicate) {
    super(predicate);
  }
  
  /**
   * Returns a new Date at 00:00:00.000 of the same day in the default time zone; the argument is
   * left unchanged because the calendar only reads its time.
   */
  protected Date truncateTime(Date date){
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);              
        truncateTime(cal);    
    return cal.getTime();
  }
  
  /**
   * HOUR_OF_DAY is set rather than HOUR, so an afternoon time also drops to midnight instead of
   * noon.
   */
  protected void truncateTime(Calendar cal){
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }

  // Today at midnight, shifted by the number of days given as the first value
  protected Date getRelativeDate() {
    PredicateRightValue prv = (PredicateRightValue)predicate;
    // The first value must parse as an int, or a NumberFormatException is thrown; for example "-3"
    // gives midnight three days before the day the search runs.
    int numDays = Integer.parseInt(prv.getValue().get(0));

    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(new Date());
    truncateTime(cal);
    // Adding to DAY_OF_YEAR rolls into the next or previous year when needed, so an offset of 1
    // from the last day of a year lands on the first day of the next.
    cal.add(Calendar.DAY_OF_YEAR, numDays);
    return cal.getTime();
  }

  /**
   * Only the first right value is read; between() reads the second itself.
   */
  protected Date getFirstDate() {
    PredicateRightValue prv = (PredicateRightValue)predicate;
    return parseDate(prv.getValue().get(0));
  }

  protected Date parseDate(String date) {
    // The shape check comes before parsing because parse() would accept trailing text such as a
    // time part and ignore it; the pattern needs a four-digit year but allows one- or two-digit
    // month and day.
    if (!date.matches("\\d\\d\\d\\d-\\d{1,2}-\\d{1,2}")) {
      throw new IllegalArgumentException("Date format must be in format yyyy-MM-dd.");
    }
    final String format = "yyyy-MM-dd";
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    try {
      return formatter.parse(date);
    } catch (Exception e) {
      // Parse failures are rewrapped so callers see a single IllegalArgumentException type for any
      // bad date.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns a new date moved by the given number of days; a negative count moves it back.
   */
  protected Date addDays(Date date, int days) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.DAY_OF_YEAR, days);
    return cal.getTime();
  }

  
  @Override
  protected String equal() {
    return equalDateHelper(getFirstDate());
  }

  /**
   * A day matches if the value is at or after its midnight and before the next midnight, so any
   * time on that day counts as equal; for a 14:30 value the bounds become 00:00 that day and 00:00
   * the day after. For custom fields the custom criteria string is placed right before the first
   * comparison inside the brackets.
   */
  private String equalDateHelper(Date date) {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(date);
    Date endDate = addDays(startDate, 1);
    
    String xpathTail = getXpathTail();
    String customCriteria = "";
     
    String xpathMinusTail;
    if(isCustomField()){
    	xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustomCriteria();
    }else{
    	xpathMinusTail = getXpathMinusTail();
    }
    
    
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append(xpathTail);
    condition.append(" >= ");
    condition.append(xmlDateFormat.format(startDate));
    condition.append(" and ");
    condition.append(xpathTail);
    condition.append(" < ");
    condition.append(xmlDateFormat.format(endDate));
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
  }

  @Override
  protected String greaterThan() {
    // "After day D" becomes "at or after midnight of D+1", so later times on D itself do not
    // match.
    Date date = addDays(truncateTime(getFirstDate()), 1);
    return buildSimpleCompare(" >= ", date);
  }

  @Override
  protected String greaterThanEqual() {
    Date date = truncateTime(getFirstDate());
    return buildSimpleCompare(" >= ", date);
  }

  @Override
  protected String lessThan() {
    // "Before day D" means before D's midnight, so no time on D matches.
    Date date = truncateTime(getFirstDate());
    return buildSimpleCompare(" < ", date);
  }

  @Override
  protected String lessThanEqual() {
    // "On or before day D" becomes "before midnight of D+1", which takes in every time on D.
    Date date = addDays(truncateTime(getFirstDate()), 1);
    return buildSimpleCompare(" < ", date);
  }

  @Override
  protected String notEqual() {
    return notEqualHelper(getFirstDate());
  }

  /**
   * The complement of equalDateHelper: before the day's midnight or at or after the next one. The
   * parentheses keep the "or" from binding with the custom criteria placed ahead of it.
   */
  private String notEqualHelper(Date date) {
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    Date startDate = truncateTime(date);
    Date endDate = addDays(startDate, 1);

    String xpathTail = getXpathTail();
    String customCriteria = "";
     
    String xpathMinusTail;
    if(isCustomField()){
    	xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustomCriteria();
    }else{
    	xpathMinusTail = getXpathMinusTail();
    }
    
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append("(");
    condition.append(xpathTail);
    condition.append(" < ");
    condition.append(xmlDateFormat.format(startDate));
    condition.append(" or ");
    condition.append(xpathTail);
    condition.append(" >= ");
    condition.append(xmlDateFormat.format(endDate));
    condition.append(")");
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
  }

  /**
   * Shared single-bound test used by the four ordered operators and the relative "today"
   * operators; the caller has already turned the day into the right midnight.
   */
  private String buildSimpleCompare(String operator, Date date) {
    String xpathTail = getXpathTail();
    String customCriteria = "";
     
    String xpathMinusTail;
    if(isCustomField()){
    	xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustomCriteria();
    }else{
    	xpathMinusTail = getXpathMinusTail();
    }
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append(xpathTail);
    condition.append(operator);
    condition.append(xmlDateFormat.format(date));
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
  }


  @Override
  protected String lessThanToday() {
    // The bound is midnight of today plus the first value in days, so "0" matches values before
    // today.
    Date date = getRelativeDate();
    return buildSimpleCompare(" < ", date);
  }

  @Override
  protected String equalToToday() {
    // Today's date is used directly; no right value is read.
    Date date = truncateTime(new Date());
    return equalDateHelper(date);
  }

  @Override
  protected String notEqualToToday() {
    Date date = truncateTime(new Date());
    return notEqualHelper(date);
  }

  @Override
  protected String notLessThanToday() {
    Date date = getRelativeDate();
    return buildSimpleCompare(" >= ", date);
  }

  @Override
  protected String greaterThanToday() {
    // "After the offset day" starts at the midnight after it, mirroring greaterThan().
    Date date = addDays(getRelativeDate(), 1);
    return buildSimpleCompare(" >= ", date);
  }

  @Override
  protected String notGreaterThanToday() {
    // "Not after the offset day" means before the midnight that follows it, so the whole offset
    // day is included.
    Date date = addDays(getRelativeDate(), 1);
    return buildSimpleCompare(" < ", date);
  }
  
  @Override
  protected String between() {
    // Both ends are inclusive: the start is the first day's midnight and the end bound is moved to
    // the midnight after the second day. A second value must be present and must pass parseDate.
    Date startDate = truncateTime(getFirstDate());
    PredicateRightValue prv = (PredicateRightValue)predicate;
    Date endDate = parseDate(prv.getValue().get(1));
    endDate = truncateTime(endDate);
    endDate = addDays(endDate, 1);
    
    String xpathTail = getXpathTail();
    String customCriteria = "";
    String xpathMinusTail;
    if(isCustomField()){
    	xpathMinusTail = getCustomFieldXpath();
    	customCriteria = getCustomCriteria();
    }else{
    	xpathMinusTail = getXpathMinusTail();
    }
    SimpleDateFormat xmlDateFormat = new SimpleDateFormat(getXmlDateFormat());
    StringBuffer condition = new StringBuffer(getXmlExistsStart());
    condition.append(xpathMinusTail);
    condition.append("[");
    condition.append(customCriteria);
    condition.append(xpathTail);
    condition.append(" >= ");
    condition.append(xmlDateFormat.format(startDate));
    condition.append(" and ");
    condition.append(xpathTail);
    condition.append(" < ");
    condition.append(xmlDateFormat.format(endDate));
    condition.append("]");
    condition.append(getXmlExistsEnd());
    return condition.toString();
    
  }
}

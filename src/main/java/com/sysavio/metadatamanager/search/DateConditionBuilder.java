/*
 * Turns a date predicate into a bracketed xpath filter, placed between the inherited
 * XML_EXISTS_START and XML_EXISTS_END strings, that compares the node with dateTime literals. Each
 * operator reads the predicate's values, cuts them to local midnight, shifts them by whole days,
 * and passes one bound to buildSimpleCompare or builds a two-sided range itself. Absolute
 * operators read the first value as a yyyy-MM-dd day. The Today variants read it as a signed day
 * count from the current date.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateConditionBuilder extends ConditionBuilder {
	/**
	 * The quoted parts are literal text, so only the date and time fields are filled in, and a
	 * midnight renders with time 00:00:00. One instance is kept per builder and shared by every
	 * operator.
	 */
	SimpleDateFormat	xmlDateFormat	=
											new SimpleDateFormat(
													"'fn:dateTime(xs:date(\"'yyyy-MM-dd'\"), xs:time(\"'HH:mm:ss'\"))'");

	public DateConditionBuilder(final Predicate predicate) {
		super(predicate);
	}

	private Date truncateTime(final Date date) {
		final Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		truncateTime(cal);
		return cal.getTime();
	}

	private void truncateTime(final Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Reads the first value as a signed whole number of days and moves that far from today's local
	 * midnight, so 0 gives the start of today and -7 the start of the day a week back. A value
	 * that is not a number makes parseInt throw NumberFormatException.
	 */
	private Date getRelativeDate() {
		final PredicateRightValue prv = (PredicateRightValue) predicate;
		final int numDays = Integer.parseInt((String) prv.getValue().get(0));
		final Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		truncateTime(cal);
		cal.add(Calendar.DAY_OF_YEAR, numDays);
		return cal.getTime();
	}

	private Date getFirstDate() {
		final PredicateRightValue prv = (PredicateRightValue) predicate;
		return parseDate((String) prv.getValue().get(0));
	}

	/**
	 * Parses only the first ten characters, so any time part after the day is dropped. A value
	 * shorter than ten characters throws StringIndexOutOfBoundsException, and an unparsable one is
	 * rethrown as RuntimeException.
	 */
	private Date parseDate(final String date) {
		final String format = "yyyy-MM-dd";
		final SimpleDateFormat formatter = new SimpleDateFormat(format);
		try {
			return formatter.parse(date.substring(0, format.length()));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adding on DAY_OF_YEAR lets Calendar roll over month and year ends, so the last day of a year
	 * plus one becomes the first day of the next.
	 */
	private Date addDays(final Date date, final int days) {
		final Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}

	@Override
	protected String equal() {
		// between start of first day and start of second day
		final Date startDate = truncateTime(getFirstDate());
		// The upper bound is exclusive and falls on the next midnight, so every time on the chosen
		// day matches.
		final Date endDate = addDays(startDate, 1);
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[").append(xpathTail).append(" >= ");
		condition.append(xmlDateFormat.format(startDate));
		condition.append(" and ").append(xpathTail).append(" < ");
		condition.append(xmlDateFormat.format(endDate)).append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	@Override
	protected String greaterThan() {
		// after start of the second day
		final Date date = addDays(truncateTime(getFirstDate()), 1);
		return buildSimpleCompare(" >= ", date);
	}

	@Override
	protected String greaterThanEqual() {
		final Date date = truncateTime(getFirstDate());
		return buildSimpleCompare(" >= ", date);
	}

	@Override
	protected String lessThan() {
		// before start of the first day
		final Date date = truncateTime(getFirstDate());
		return buildSimpleCompare(" < ", date);
	}

	@Override
	protected String lessThanEqual() {
		// before start of the second day
		final Date date = addDays(truncateTime(getFirstDate()), 1);
		return buildSimpleCompare(" < ", date);
	}

	@Override
	protected String notEqual() {
		// before start of first day or after start of second day
		final Date startDate = truncateTime(getFirstDate());
		final Date endDate = addDays(startDate, 1);
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		// Uses the same two bounds as equal(), with each comparison inverted and the two joined by
		// or.
		condition.append("[").append(xpathTail).append(" < ");
		condition.append(xmlDateFormat.format(startDate));
		condition.append(" or ").append(xpathTail).append(" >= ");
		condition.append(xmlDateFormat.format(endDate)).append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	/**
	 * Whether the bound is inclusive depends only on the operator and date the caller passes.
	 */
	private String buildSimpleCompare(final String operator, final Date date) {
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[").append(xpathTail).append(operator);
		condition.append(xmlDateFormat.format(date));
		condition.append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	@Override
	protected String lessThanToday() {
		// before start of the day that is the given number of days from today
		final Date date = getRelativeDate();
		return buildSimpleCompare(" < ", date);
	}

	@Override
	protected String notLessThanToday() {
		// after start of the relative day
		final Date date = getRelativeDate();
		return buildSimpleCompare(" >= ", date);
	}
	
	@Override
	protected String greaterThanToday() {
		// after start of the day following the relative day
		final Date date = addDays(getRelativeDate(), 1);
		return buildSimpleCompare(" >= ", date);
	}
	
	@Override
	protected String notGreaterThanToday() {
		// before start of the day following the relative day
		final Date date = addDays(getRelativeDate(), 1);
		return buildSimpleCompare(" < ", date);
	}

	@Override
	protected String between() {
		// from start of the first day up to the end of the last day
		final Date startDate = truncateTime(getFirstDate());
		final PredicateRightValue prv = (PredicateRightValue) predicate;
		// The second value is the last day of the range. Moving one day past its midnight includes
		// that whole day, so equal first and second days give the same range as equal().
		Date endDate = parseDate((String) prv.getValue().get(1));
		endDate = truncateTime(endDate);
		endDate = addDays(endDate, 1);
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[").append(xpathTail).append(" >= ");
		condition.append(xmlDateFormat.format(startDate));
		condition.append(" and ").append(xpathTail).append(" < ");
		condition.append(xmlDateFormat.format(endDate)).append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

}

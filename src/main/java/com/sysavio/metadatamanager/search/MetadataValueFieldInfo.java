/*
 * Turns one operator and one value on a metadata path into a condition string. getCondition first
 * matches the xpath column, by equality or, when the path has no mapped data type, by LIKE on the
 * path plus a separator and wildcard. It then picks a value test from the column's search type and
 * the operator. Date equality becomes a range over the whole day, relative-date operators are
 * resolved against the current day by convertDate, start and end matches become LIKE patterns, and
 * the remaining cases map the operator name through QueryOperators. getCondition rewrites the
 * value field, and for two relative operators also the operator field, so a second call on the
 * same instance starts from the rewritten state.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MetadataValueFieldInfo extends FieldInfo {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	LogicalOperator operator;
	String value;
	
	public MetadataValueFieldInfo(String ttvxpath, LogicalOperator operator, String value)
	{
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.value = value;
		isConjunction = true;
	}

	public MetadataValueFieldInfo(String ttvxpath, LogicalOperator operator, String value, boolean isConjunction)
	{
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.value = value;
		this.isConjunction = isConjunction;
	}

	public String getValue() {
		return this.value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public LogicalOperator getOperator() {
		return this.operator;
	}
	
	@SuppressWarnings("unused")
	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}
	
	/**
	 * Both range ends hold the same yyyy-MM-dd string; getCondition later stretches the end to the
	 * day's last second with getModifiedToDate.
	 */
	private RangeParameter handleEqualsOnDate(String valueColumnName) {
		
		String buffer = convertDate();
		
		RangeParameter range = new RangeParameter(valueColumnName, SearchType.DATE, buffer);
		range.setTo(buffer);
		return range;
		
	}
	
	private String convertDate() {
		if (this.value == null)
			return null;
		if (this.value.equals(""))
			return "";
		// the value is either a date in 'yyyy-mm-dd' format or number of days
		GregorianCalendar calendar = new GregorianCalendar();
		try {
			// For the four relative operators the value is a signed day count added to the current
			// date, so -7 means seven days ago; a non-integer count throws NumberFormatException,
			// which this catch does not handle. NOTGREATERTHANTODAY and NOTLESSTHANTODAY are
			// rewritten in place to LESSTHANEQUAL and GREATERTHANEQUAL, and that rewritten name is
			// what the later operator lookup sees.
			if (this.operator.equals(LogicalOperator.LESSTHANTODAY) || this.operator.equals(LogicalOperator.GREATERTHANTODAY)
					|| this.operator.equals(LogicalOperator.NOTGREATERTHANTODAY) || this.operator.equals(LogicalOperator.NOTLESSTHANTODAY))
			{
				
				// this is a relative date. Converting it into actual date...
				if (this.operator.equals(LogicalOperator.NOTGREATERTHANTODAY))
					this.operator = LogicalOperator.LESSTHANEQUAL;
				else if (this.operator.equals(LogicalOperator.NOTLESSTHANTODAY))
					this.operator = LogicalOperator.GREATERTHANEQUAL; 
					
				calendar.setTime(new Date());
				calendar.add(Calendar.DATE, Integer.parseInt(this.value));
			}
			else
				calendar.setTime(DateUtil.convertDate(this.value));
		} catch (DateParseException e) {
			// an unparsable date yields an empty value
			return "";
		}
		
		// Calendar.MONTH counts from zero, hence the +1: month index 0 becomes "01" and day 9
		// becomes "09", while the year is written unpadded.
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		buffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
		buffer.append("-");
		buffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));
		return buffer.toString();
	}

	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 gives "07"; 12 and negative numbers are returned as
	 * plain digits.
	 */
	private String twoDigit(int i)
	{
		if (i >= 0 && i < 10)
			return "0" + String.valueOf(i);
		return String.valueOf(i);
	}
	
	public String getCondition(String alias) {
		StringBuilder fieldConditions = new StringBuilder();

		// With an empty xpath no path clause or joining AND is written, so the condition is the
		// value test alone; a null xpath throws NullPointerException.
		if ( !this.ttvxpath.isEmpty() ) {
			boolean isComplexField = isFieldComplex(this.ttvxpath);
			String op = isComplexField ? QueryOperators.LIKE.toString() : QueryOperators.EQUAL.toString();
			// The complex form matches the path and everything below it, through LIKE on the path,
			// separator and wildcard.
			String xpath = isComplexField ? getTtvxpath() + QueryConstants.TTV_XPATH_SEPARATOR + QueryConstants.WILDCARD : getTtvxpath();
			fieldConditions.append(alias + QueryConstants.PERIOD +
					FieldSearchKey.TTV_XPATH + QueryConstants.SPACE +
					op + QueryConstants.SPACE +
					QueryConstants.QUOTE + escapeLiteral(xpath) + QueryConstants.QUOTE);

			if (this.operator.equals(LogicalOperator.ISNOTEMPTY) || this.operator.equals(LogicalOperator.ISEMPTY) ) {
				return fieldConditions.toString();
			}

			fieldConditions.append(QueryConstants.SPACE);

			fieldConditions.append(JoinOperator.AND);
			fieldConditions.append(QueryConstants.SPACE);
		}
		
		String valueColumnName = getValueColumnName();
		
		SearchType searchType = getSearchTypeBasedOnColumn(valueColumnName);
		
		// A date equality is widened to the whole day, from the value as a day in DATE_FORMAT to
		// the same day's last second in DATE_TIME_FORMAT, so times inside that day still match.
		if ( searchType == SearchType.DATE && (this.operator.equals(LogicalOperator.EQUAL) || this.operator.equals(LogicalOperator.NOTEQUAL) ) ) {
			
			String betweenOp = QueryConstants.BETWEEN;
			
			if ( this.operator.equals(LogicalOperator.NOTEQUAL) ) {
				betweenOp = QueryConstants.NOT_BETWEEN;
				
				fieldConditions.append(QueryConstants.SPACE);
				
				// Never select null values if we are searching with not equal date
				fieldConditions.append(alias);
				fieldConditions.append(QueryConstants.PERIOD);
				fieldConditions.append(valueColumnName);
				fieldConditions.append(QueryConstants.NOTNULL);
				
				fieldConditions.append(JoinOperator.AND);
				fieldConditions.append(QueryConstants.SPACE);
			}
			
			// If convertDate produced an empty value, getModifiedToDate cannot parse it and throws
			// RuntimeException here.
			RangeParameter range = handleEqualsOnDate(valueColumnName);
			fieldConditions.append(alias + QueryConstants.PERIOD +
					valueColumnName +
					betweenOp +
					QueryConstants.TO_DATE + QueryConstants.START_PARENTHESIS +
					QueryConstants.QUOTE + range.getFrom() + QueryConstants.QUOTE + QueryConstants.COMMA +
					QueryConstants.DATE_FORMAT + QueryConstants.END_PARENTHESIS+ QueryConstants.SPACE +
					JoinOperator.AND + QueryConstants.SPACE +
					QueryConstants.TO_DATE + QueryConstants.START_PARENTHESIS +
					QueryConstants.QUOTE + getModifiedToDate(range.getTo()) + QueryConstants.QUOTE + QueryConstants.COMMA +
					QueryConstants.DATE_TIME_FORMAT + QueryConstants.END_PARENTHESIS);
		}
		else {
			
			if (searchType == SearchType.DATE) {
				// Must run before the operator lookup below, because it may swap a relative
				// operator for its plain comparison and replaces the day count with a real date.
				this.value = convertDate();
			}
			
			if ( this.operator.equals(LogicalOperator.CONTAINSUNPARSABLE) ||
					this.operator.equals(LogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
				fieldConditions.append(alias + QueryConstants.PERIOD + FieldSearchKey.PARSABLE +
						QueryConstants.SPACE + QueryOperators.EQUAL + QueryConstants.SPACE +
						"0");
			}
			else {
				
				if ( this.operator.equals(LogicalOperator.DOESNOTSTARTWITH) || 
						this.operator.equals(LogicalOperator.STARTSWITH) || 
						this.operator.equals(LogicalOperator.DOESNOTENDWITH) || 
						this.operator.equals(LogicalOperator.ENDSWITH) ) {
					
					if ( searchType == SearchType.STRING ) {
						
						// For value ab, STARTSWITH gives QUOTE ab WILDCARD QUOTE and ENDSWITH
						// gives QUOTE WILDCARD ab QUOTE, with any single quotes in ab doubled.
						if ( this.operator.equals(LogicalOperator.DOESNOTSTARTWITH) || this.operator.equals(LogicalOperator.STARTSWITH) )
							this.value = QueryConstants.QUOTE + escapeLiteral(this.value) + QueryConstants.WILDCARD + QueryConstants.QUOTE;
						else
							this.value = QueryConstants.QUOTE + QueryConstants.WILDCARD + escapeLiteral(this.value) + QueryConstants.QUOTE; 
							
						// Lower-casing both the column and the pattern makes the match ignore
						// case; the opening wrapper goes before the column and is closed right
						// after it.
						if (isIgnoreCase()) {
							this.value = QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS + this.value + QueryConstants.END_PARENTHESIS;
							
							fieldConditions.append(QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS);
						}
						
						fieldConditions.append(alias + QueryConstants.PERIOD +
								valueColumnName);
						
						if (isIgnoreCase()) {
							fieldConditions.append(QueryConstants.END_PARENTHESIS);
						}
						
						fieldConditions.append(QueryConstants.SPACE + QueryOperators.LIKE + QueryConstants.SPACE +
								this.value);
					}
					else {
						// Non-string columns reject these four operators with
						// IllegalArgumentException naming the operator and path.
						throw new IllegalArgumentException(this.operator + " applies to text fields only: " + ttvxpath);
					}
				}
				else {
					String value = getValue();
					if ( this.operator.equals(LogicalOperator.CONTAINS) || this.operator.equals(LogicalOperator.DOESNOTCONTAIN) ) {
						// Contains-style operators put a wildcard on each side, e.g. ab becomes
						// WILDCARD ab WILDCARD before quoting.
						value = QueryConstants.WILDCARD + getValue() + QueryConstants.WILDCARD; 
					}

					if ( searchType == SearchType.STRING ) {
						value = QueryConstants.QUOTE + escapeLiteral(value) + QueryConstants.QUOTE;
						if (isIgnoreCase()) {
							value = QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS + value + QueryConstants.END_PARENTHESIS;
						}
					}
					else if ( searchType == SearchType.DATE) {
						String dateFormat = QueryConstants.DATE_FORMAT;
						// For LESSTHANEQUAL, GREATERTHAN and GREATERTHANTODAY the bound moves to
						// the last second of day D, so "on or before D" includes all of D and
						// "after D" excludes all of D; other operators compare against D as a
						// plain day.
						if ( this.operator.equals(LogicalOperator.LESSTHANEQUAL) || this.operator.equals(LogicalOperator.GREATERTHAN) ||
								this.operator.equals(LogicalOperator.GREATERTHANTODAY) ) {
							value = getModifiedToDate(value);
							dateFormat = QueryConstants.DATE_TIME_FORMAT;
						}
						value = QueryConstants.TO_DATE + QueryConstants.START_PARENTHESIS + QueryConstants.QUOTE + value + QueryConstants.QUOTE + QueryConstants.COMMA + dateFormat + QueryConstants.END_PARENTHESIS;
					}
					else if ( searchType == SearchType.NUMERIC ) {
						// Numeric values are checked but not quoted: "3.5" passes and "x" throws
						// IllegalArgumentException.
						value = numericLiteral(value);
					}
					
					if ( searchType == SearchType.STRING && isIgnoreCase() ) {
						fieldConditions.append(QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS);
					}
					
					fieldConditions.append(alias + QueryConstants.PERIOD +
							valueColumnName);
					
					if ( searchType == SearchType.STRING && isIgnoreCase() ) {
						fieldConditions.append(QueryConstants.END_PARENTHESIS);
					}
					
					// The operator's enum name goes through QueryOperators.lookUp; for relative
					// operators this is the name as convertDate may have rewritten it.
					fieldConditions.append(QueryConstants.SPACE + QueryOperators.lookUp(this.operator.name()) + QueryConstants.SPACE +
								value);
				}
			}
		}
		
		return fieldConditions.toString();
	}

	private boolean isFieldComplex(String ttvxpath) {
		// A field without a mapped data type is treated as complex
		String dataType = DataTypeMappingReader.getInstance().determineDataType(ttvxpath);
		if ( dataType == null ) {
			return true;
		}
		return false;
	}

	public String getSelectProperties() {
		return "";
	}

	private static String escapeLiteral(String text) {
		return text == null ? null : text.replace("'", "''");
	}

	private static String numericLiteral(String text) {
		if (text != null && !text.trim().isEmpty()) {
			try {
				new java.math.BigDecimal(text.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not a numeric value: " + text, e);
			}
		}
		return text;
	}

	/**
	 * Parses a yyyy-MM-dd day D, adds one day and then removes one second, giving D 23:59:59
	 * formatted with the time; an empty or unparsable input throws RuntimeException wrapping the
	 * ParseException.
	 */
	private String getModifiedToDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatBetter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		GregorianCalendar c = new GregorianCalendar();
		try {
			c.setTimeInMillis(format.parse(date).getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
			// last second of the given day
			c.add(Calendar.SECOND, -1);
		} catch (ParseException e) {
			throw new RuntimeException("Could not evaluate the 'to' date" + date, e);
		}
		return formatBetter.format(c.getTime());
	}
}

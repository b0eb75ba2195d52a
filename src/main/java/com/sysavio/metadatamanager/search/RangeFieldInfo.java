/*
 * Builds a BETWEEN condition that matches rows on a path whose value column lies between a start
 * and an end value. For date columns the setters move the start to 00:00:00 and the end to
 * 23:59:59 of its day, so both whole days are included. String bounds are quoted with single
 * quotes doubled, and numeric bounds are checked. The column name and search type are cached by
 * setTtvxpath and read by the setters and by getCondition.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.workflow.driver.search.SearchType;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class RangeFieldInfo extends FieldInfo {

	// Per instance, since a SimpleDateFormat must not be shared between threads.
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final static String AND = " AND ";
	private LogicalOperator operator;
	private String rangeStart;
	private String rangeEnd;

	private String valueCol;
	private SearchType searchType;

	public RangeFieldInfo(String ttvxpath, String assetType, String rangeStart, String rangeEnd,
			LogicalOperator operator, boolean isConjunction) {
		// setRangeStart and setRangeEnd read searchType, so it must already be set when super
		// returns; the only assignment shown is in setTtvxpath.
		super(ttvxpath, assetType, isConjunction);
		this.operator = operator;
		try {
			setRangeStart(rangeStart);
			setRangeEnd(rangeEnd);
		} catch (DateParseException e) {
			// A bound DateUtil cannot parse surfaces as an unchecked RuntimeException instead of
			// the checked DateParseException.
			throw new RuntimeException("Invalid date while trying to do a range search.", e);
		}
	}

	/**
	 * Changing the path later refreshes the column and type but does not re-normalize bounds
	 * already stored.
	 */
	@Override
	public void setTtvxpath(String xpath) {
		this.ttvxpath = xpath;
		this.valueCol = getValueColumnName();
		this.searchType  = getSearchTypeBasedOnColumn(valueCol);
	}
	
	@Override
	public String getCondition(String alias) {
		// Only BETWEEN is accepted; any other operator throws RuntimeException before anything is
		// built.
		if ( !operator.equals(LogicalOperator.BETWEEN) )
			throw new RuntimeException("Operator " + operator.toString() + " yet supported");
		StringBuilder condition = new StringBuilder();
		addXpathCond(alias, condition);
		condition.append(AND);
		condition.append(alias);
		condition.append (".");
		condition.append(valueCol);
		condition.append(QueryConstants.BETWEEN);
		addValue(rangeStart, condition);
		condition.append(AND);
		addValue(rangeEnd, condition);
		return condition.toString();
	}

	private void addXpathCond(String alias, StringBuilder condition) {
		condition.append(alias);
		condition.append (".");
		condition.append(FieldSearchKey.TTV_XPATH);
		condition.append(" = '");
		condition.append(escapeLiteral(ttvxpath));
		condition.append("'");
	}

	/**
	 * Dates are rendered with DATE_TIME_FORMAT because the setters stored them as yyyy-MM-dd
	 * HH:mm:ss; any type other than the three handled throws RuntimeException.
	 */
	private void addValue(String value, StringBuilder sb) {
		switch (searchType) {
			case DATE:
				sb.append("to_date('");
				sb.append(value);
				sb.append("',");
				sb.append(QueryConstants.DATE_TIME_FORMAT);
				sb.append(")");
				break;
			case STRING:
				sb.append("'");
				sb.append(escapeLiteral(value));
				sb.append("'");
				break;
			case NUMERIC:
				sb.append(numericLiteral(value));
				break;
			default:
				throw new RuntimeException("unsupported search type.");
		}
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


	public String getSelectProperties() {
		return "";
	}

	@SuppressWarnings("unused")
	public LogicalOperator getOperator() {
		return operator;
	}
	
	@SuppressWarnings("unused")
	public String getRangeStart() {
		return rangeStart;
	}

	public void setRangeStart(String rangeStart) throws DateParseException {
		// Any time of day on the parsed date is replaced by 00:00:00, e.g. a start on day D at
		// 15:30 is stored as D 00:00:00, while non-date columns keep the text unchanged.
		if ( searchType.equals(SearchType.DATE) ) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(DateUtil.convertDate(rangeStart));
			calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
			calendar.set(GregorianCalendar.MINUTE, 0);
			calendar.set(GregorianCalendar.SECOND, 0);
			this.rangeStart = sdf.format(calendar.getTime());
		}
		else
			this.rangeStart = rangeStart;
	}

	public String getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(String rangeEnd) throws DateParseException {
		if ( searchType.equals(SearchType.DATE) ) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(DateUtil.convertDate(rangeEnd));
			// The end is pushed to 23:59:59 of its day, so an end on day D covers all of D.
			calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
			calendar.set(GregorianCalendar.MINUTE, 59);
			calendar.set(GregorianCalendar.SECOND, 59);
			this.rangeEnd = sdf.format(calendar.getTime());
		}
		else
			this.rangeEnd = rangeEnd;
	}
}

/*
 * Builds a condition string that matches rows whose xpath column equals the stored path and whose
 * value column falls in, or outside, a parenthesized list of values. getCondition asks the
 * inherited getValueColumnName and getSearchTypeBasedOnColumn how to render the values. String
 * columns get quoted literals with single quotes doubled, lower-cased on both sides when
 * ignoreCase is set, and every other search type gets a numeric check. The operator defaults to
 * IN, and only the constructor taking a boolean sets isConjunction to anything but true.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

public class ListFieldInfo extends FieldInfo {
	LogicalOperator operator;
	List<String> values;

	@SuppressWarnings("unused")
	public ListFieldInfo()
	{
		operator = LogicalOperator.IN;
		isConjunction = true;
	}
	
	public ListFieldInfo(String ttvxpath, List<String> values) {
		this.ttvxpath = ttvxpath;
		this.operator = LogicalOperator.IN;
		this.values = values;
		isConjunction = true;
	}

	public ListFieldInfo(String ttvxpath, List<String> values,
			LogicalOperator operator, String assetType) {
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.values = values;
		isConjunction = true;
		this.assetType = assetType;
	}
	
	public ListFieldInfo(String ttvxpath, List<String> values,
						 LogicalOperator operator, boolean isConjunction) {
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.values = values;
		this.isConjunction = isConjunction;
	}

	public LogicalOperator getOperator() {
		return this.operator;	
	}

	public List<String> getValues() {
		return this.values;
	}

	@SuppressWarnings("unused")
	public void setValues(List<String> values) {
		this.values = values;
	}

	
	@Override
	public String getCondition(String alias) {
		StringBuilder fieldConditions = new StringBuilder();

		fieldConditions.append(alias + QueryConstants.PERIOD +
				FieldSearchKey.TTV_XPATH + QueryOperators.EQUAL.toString() +
				QueryConstants.QUOTE + escapeLiteral(getTtvxpath()) + QueryConstants.QUOTE);
		
		fieldConditions.append(QueryConstants.SPACE);

		fieldConditions.append(JoinOperator.AND);
		fieldConditions.append(QueryConstants.SPACE);
		
		String valueColumnName = getValueColumnName();
		
		SearchType searchType = SearchType.STRING;
		
		searchType = getSearchTypeBasedOnColumn(valueColumnName);
		
		StringBuilder allValues = new StringBuilder();
		// An empty list produces an empty pair of parentheses. A null list, as left by the
		// no-argument constructor, throws NullPointerException here.
		for (String value: this.values)
		{
			if ( allValues.length() > 0 )
				allValues.append(",");
			// For a string column with values a and O'Neil and ignoreCase off, allValues ends as
			// the two quoted literals a and O''Neil joined by a comma.
			if ( searchType == SearchType.STRING )
			{
				if (this.ignoreCase)
				{
					allValues.append(QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS + QueryConstants.QUOTE + escapeLiteral(value) + QueryConstants.QUOTE + QueryConstants.END_PARENTHESIS);
				}
				else
				{
			
					allValues.append(QueryConstants.QUOTE + escapeLiteral(value) + QueryConstants.QUOTE);
				}
			}
			else
			{
				// Non-string values are not quoted: "12.5" passes through unchanged, "abc" throws
				// IllegalArgumentException, and null or blank text is returned as is.
				allValues.append(numericLiteral(value));
			}
		}
		
		if (searchType == SearchType.STRING && this.ignoreCase )
		{
			fieldConditions.append(QueryConstants.TO_LOWER + QueryConstants.START_PARENTHESIS + alias + QueryConstants.PERIOD +
					valueColumnName + QueryConstants.END_PARENTHESIS);
		}
		else
		{
			fieldConditions.append(alias + QueryConstants.PERIOD +
					valueColumnName);
		}
		
		
		// The enum name, such as IN or NOTIN, is turned into operator text by
		// QueryOperators.lookUp.
		fieldConditions.append(QueryConstants.SPACE + QueryOperators.lookUp(this.operator.toString()) + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS + allValues.toString() + QueryConstants.END_PARENTHESIS);
		
		return fieldConditions.toString();
	}

	public String getSelectProperties() {
		return "";
	}

	/**
	 * Doubles each single quote so a value cannot close the literal early; null stays null and is
	 * then appended as the text null.
	 */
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
}

/*
 * Builds SQL XMLEXISTS conditions that compare a time in the row's XML, passed to the XQuery as
 * $p, with the predicate's right-hand side cast by xs:time. The five ordered comparisons share
 * getSimpleCondition, which places the comparison as a filter on getXpathTail() after
 * getXpathMinusTail(). notEqual also matches when the tail is absent.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

public class TimeConditionBuilder extends ConditionBuilder
{
	public TimeConditionBuilder(Predicate predicate)
	{
		super(predicate);
	}
	
	@Override
	protected String equal()
	{
		return getSimpleCondition("=");
	}

	@Override
	protected String greaterThan()
	{
		return getSimpleCondition(">");
	}

	@Override
	protected String greaterThanEqual()
	{
		return getSimpleCondition(">=");
	}

	@Override
	protected String lessThan()
	{
		return getSimpleCondition("<");
	}

	@Override
	protected  String lessThanEqual()
	{
		return getSimpleCondition("<=");
	}

	@Override
	protected String notEqual()
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[");
		// not(tail) lets a section with no such value count as unequal, which != alone would not,
		// since comparing an empty node set is false.
		condition.append("not(");
		condition.append(xpathTail);
		condition.append(") or ");
		condition.append(xpathTail);
		condition.append("!=");
		condition.append(getRhsTime());
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	private String getRhsTime()
	{
		// E.g. "10:30:00" gives xs:time("10:30:00").
		return "xs:time(\"" + escapeLiteral(getRhsValue()) + "\")";
	}
	
	// doubles the quote characters so the value stays inside the XQuery and SQL string literals
	private static String escapeLiteral(String value)
	{
		if (value == null)
			return null;
		return value.replace("\"", "\"\"").replace("'", "''");
	}

	private String getSimpleCondition(String operator)
	{
		String rhsValue = getRhsTime();
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[");
		condition.append(xpathTail);
		condition.append(operator);
		condition.append(rhsValue);
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}

}

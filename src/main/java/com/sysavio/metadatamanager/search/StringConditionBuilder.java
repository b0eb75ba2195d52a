/*
 * Writes string comparisons as xmlexists conditions with the test in brackets on the field's
 * parent path, naming the last step: "/Fields/Title" equal to abc becomes xmlexists('$p<section
 * path>/Fields[Title = "abc"]' passing sys_nc_rowinfo$ as "p"). With ignore case both sides are
 * upper-cased, as fn:upper-case(Title) = "ABC". Right-hand values go through escapeLiteral.
 * contains and notContains instead test the text of the full path.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

import java.util.List;

public class StringConditionBuilder extends ConditionBuilder
{
	public StringConditionBuilder(Predicate predicate)
	{
		super(predicate);
	}
	
	@Override
	protected String equal()
	{
		return simpleConditionHelper(" = ");
	}
	
	/**
	 * Matches when the parent lacks the child or its value differs, so a missing field counts as
	 * not equal: [not(Title) or Title != "abc"].
	 */
	@Override
	protected String notEqual()
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		condition.append(getXpathMinusTail());
		condition.append("[");
	
		condition.append("not(");
		condition.append(getXpathTail());
		condition.append(") or ");
		
		condition.append(getICCXpathTail());
		condition.append(" != ");
		condition.append(getICCRhsValue());
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	/**
	 * Shared by equal; the operator text is written as given, spaces included.
	 */
	protected String simpleConditionHelper(String operator)
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		condition.append(getXpathMinusTail());
		condition.append("[");
	
		condition.append(getICCXpathTail());
		condition.append(operator);
		condition.append(getICCRhsValue());
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	private String getICCXpathTail()
	{
		String xpathTail = getXpathTail();
		if (predicate.getIgnoreCase())
			return "fn:upper-case(" + xpathTail + ")";
		return xpathTail;
	}
	
	/**
	 * Upper-cases with the default locale when case is ignored, so the value compares with the
	 * fn:upper-case left side.
	 */
	private String getICCRhsValue()
	{
		StringBuffer sb = new StringBuffer("\"");
		if (predicate.getIgnoreCase())
			sb.append(escapeLiteral(getRhsValue().toUpperCase()));
		else
			sb.append(escapeLiteral(getRhsValue()));
		sb.append("\"");
		
		return sb.toString();
	}
	
	// doubles the quote characters so the value stays inside the XQuery and SQL string literals,
	// where an ampersand would start a reference
	private static String escapeLiteral(String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("\"", "\"\"").replace("'", "''");
	}
	
	// quotes the given value, upper-cased when the predicate ignores case
	private String getICCRhsValue(String value)
	{
		StringBuffer sb = new StringBuffer("\"");
		if (predicate.getIgnoreCase())
			sb.append(escapeLiteral(value.toUpperCase()));
		else
			sb.append(escapeLiteral(value));
		sb.append("\"");
		
		return sb.toString();
	}
	
	/**
	 * Values are ORed inside one bracket, [Title="a" or Title="b"] for a and b; an empty list
	 * returns an empty string and writes no condition.
	 */
	@Override
	protected String in()
	{
		List<String> values = getValues();
		if (values.size() == 0)
			return "";
		
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		String xpathTail = getICCXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[");
		for (int i=0; i<values.size(); i++)
		{
			if (i>0) condition.append(" or ");
			condition.append(xpathTail);
			condition.append("=");
			condition.append(getICCRhsValue(values.get(i)));
		}
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}

	/**
	 * Each value is tested with != and the tests are ANDed, so a child must differ from every
	 * value; an empty list returns an empty string.
	 */
	@Override
	protected String notIn()
	{
		List<String> values = getValues();
		if (values.size() == 0)
			return "";
		
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		String xpathTail = getICCXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[");
		for (int i=0; i<values.size(); i++)
		{
			if (i>0) condition.append(" and ");
			condition.append(xpathTail);
			condition.append("!=");
			condition.append(getICCRhsValue(values.get(i)));
		}
		condition.append("]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	/**
	 * Matches when ora:contains on the field's text scores above zero; notContains asks for a
	 * score of zero instead.
	 */
	@Override
	protected String contains() 
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		condition.append(getFullXpath());
		condition.append("[");
	
		condition.append("ora:contains(text()");
		condition.append(", \"");
		condition.append(escapeLiteral(getRhsValue()));
		condition.append("\") > 0]");
		
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	@Override
	protected String notContains() 
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		condition.append(getFullXpath());
		condition.append("[");
		condition.append("ora:contains(text()");
		condition.append(", \"");
		condition.append(escapeLiteral(getRhsValue()));
		condition.append("\") = 0]");
		
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	@Override
	protected String startsWith()
	{
		return getFuncCondition("fn:starts-with");
	}
	
	/**
	 * Calls the function on the last step and the quoted value, as fn:starts-with(Title, "ab").
	 */
	private String getFuncCondition(String function)
	{
		StringBuffer condition = new StringBuffer("xmlexists('$p");
		condition.append(getXpathMinusTail());
		condition.append("[");
		condition.append(function);
		condition.append("(");
		condition.append(getICCXpathTail());
		condition.append(", ");
		condition.append(getICCRhsValue());
		condition.append(")]");
		
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
		
		return condition.toString();
	}
	
	/**
	 * Negates the whole xmlexists, so rows lacking the field also match; doesNotEndWith does the
	 * same.
	 */
	@Override
	protected String doesNotStartWith()
	{
		return "not(" + startsWith() + ")";
	}

	@Override
	protected String endsWith()
	{
		return getFuncCondition("fn:ends-with");
	}
	
	@Override
	protected String doesNotEndWith()
	{
		return "not(" + endsWith() + ")";
	}

}

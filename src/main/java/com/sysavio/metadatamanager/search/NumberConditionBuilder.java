/*
 * Builds numeric xpath filters, placed between the inherited XML_EXISTS_START and XML_EXISTS_END
 * strings. Each right-hand value passes through toNumberLiteral before it enters the expression.
 * Single-value operators share buildSimpleCondition, while notEqual, in, notIn and between
 * assemble their own predicates from one or more values.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

import java.math.BigDecimal;
import java.util.List;

public class NumberConditionBuilder extends ConditionBuilder {

	public NumberConditionBuilder(final Predicate predicate) {
		super(predicate);
	}

	// renders a value as a numeric literal for the xquery expression
	private static String toNumberLiteral(final String value) {
		// A null value is returned as null.
		if (value == null) {
			return null;
		}
		try {
			// BigDecimal accepts only numeric text, so the trimmed value becomes its decimal form,
			// " 1.50 " giving 1.50. Any other text is rejected with IllegalArgumentException
			// before it can reach the expression.
			return new BigDecimal(value.trim()).toString();
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Not a number: " + value, e);
		}
	}

	@Override
	protected String equal() {
		return buildSimpleCondition("=");
	}

	@Override
	protected String notEqual() {
		// an element is counted as different if it does not exist
		final String rhsValue = toNumberLiteral(getRhsValue());
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail()).append("[").append("not(");
		condition.append(xpathTail).append(") or ");
		condition.append(xpathTail).append("!=").append(rhsValue).append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	@Override
	protected String greaterThan() {
		return buildSimpleCondition(">");
	}

	@Override
	protected String greaterThanEqual() {
		return buildSimpleCondition(">=");
	}

	@Override
	protected String lessThan() {
		return buildSimpleCondition("<");
	}

	@Override
	protected String lessThanEqual() {
		return buildSimpleCondition("<=");
	}

	@Override
	protected String in() {
		final List<String> values = getValues();
		// An empty list yields an empty string instead of an expression, so no exists wrapper is
		// built.
		if (values.size() == 0) {
			return "";
		}
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail()).append("[");

		// Values are joined with or, so values 1 and 2 give tail=1 or tail=2, and a match on any
		// value satisfies the filter.
		for (int i = 0; i < values.size(); i++) {
			final String rhsValue = toNumberLiteral(values.get(i));
			if (i > 0) {
				condition.append(" or ");
			}
			// compare xml node to each value in the list
			condition.append(xpathTail).append("=").append(rhsValue);
		}
		condition.append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	@Override
	protected String notIn() {
		final List<String> values = getValues();
		if (values.size() == 0) {
			return "";
		}
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail()).append("[");

		// Values are joined with and, so the node must differ from every listed value, and values
		// 1 and 2 give tail!=1 and tail!=2.
		for (int i = 0; i < values.size(); i++) {
			final String rhsValue = toNumberLiteral(values.get(i));
			if (i > 0) {
				condition.append(" and ");
			}
			// compare xml node to each value in the list
			condition.append(xpathTail).append("!=").append(rhsValue);
		}
		condition.append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	@Override
	protected String between() {
		// Both ends are inclusive. The list needs at least two values, because get(1) otherwise
		// throws IndexOutOfBoundsException, and any values after the second are ignored.
		final List<String> values = getValues();
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);

		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail()).append("[");
		condition.append(xpathTail).append(">=").append(toNumberLiteral(values.get(0)));
		condition.append(" and ").append(xpathTail).append("<=")
				.append(toNumberLiteral(values.get(1)));
		condition.append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}

	/**
	 * Puts the operator between the tail and the formatted right-hand value, so > with 5 gives
	 * [tail>5] after the prefix path.
	 */
	private String buildSimpleCondition(final String operator) {
		final String rhsValue = toNumberLiteral(getRhsValue());
		final StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		final String xpathTail = getXpathTail();
		condition.append(getXpathMinusTail());
		condition.append("[").append(xpathTail).append(operator)
				.append(rhsValue).append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();
	}
}

/*
 * Turns one search predicate into an Oracle SQL condition that tests each row's XML document
 * through xmlexists. The static getCondition picks a builder class from the data type
 * DataTypeMappingReader gives for the field path, then dispatches on the predicate's operator to
 * the matching method. The base class builds only the empty, not-empty and unparsable tests; any
 * other operator throws unless a subclass overrides it. Subclasses reuse the helpers below that
 * join the section path to the encoded field path and split it into parent path and last step.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

public class ConditionBuilder {
	/**
	 * Shared instance, used here only to list child asset types for the unparsable tests when the
	 * field path is empty.
	 */
	private static SearchSchemaHelper	ssh			= SearchSchemaHelper.getInstance();

	/**
	 * Each condition opens with $p and closes by passing the row's XML value as p, so a path
	 * appended in between is evaluated against that row.
	 */
	protected static final String	XML_EXISTS_START	= "xmlexists('$p";
	protected static final String XML_EXISTS_END = "' passing sys_nc_rowinfo$ as \"p\")";
	protected static final String		UNPARSABLE_PATH		= "/UnparsableFields/UnparsableField";
	protected static final String		UNPARSABLE_ATTRIBUTE		= "@xpath";

	protected Predicate			predicate;

	protected ConditionBuilder(final Predicate predicate) {
		this.predicate = predicate;
	}

	/**
	 * Reads only the first right-hand value, cast to String; the predicate must be a
	 * PredicateRightValue with at least one value, or the cast or get(0) throws.
	 */
	protected String getRhsValue() {
		final PredicateRightValue prv = (PredicateRightValue) predicate;
		return (String) prv.getValue().get(0);
	}

	protected List<String> getValues() {
		final PredicateRightValue prv = (PredicateRightValue) predicate;
		return prv.getValue();
	}

	// The field path sits inside the SQL string literal of xmlexists, so its quotes are doubled.
	protected String getFullXpath() {
		final StringBuffer sb = new StringBuffer(getXpathStart());
		// A relative field path gets a slash after the section path; an empty one adds nothing,
		// leaving the section path alone.
		if(!predicate.getFieldLeft().startsWith("/") && !predicate.getFieldLeft().isEmpty()) {
			sb.append("/");
		}
		sb.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
		return sb.toString();
	}
	
	protected String getDollarPXpath() {
		return "$p" + getFullXpath();
	}

	private String getXpathStart() {
		return AssetSearchQueryBuilder.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(),
				true);
	}

	protected String getXpathMinusTail() {
		final StringBuffer sb = new StringBuffer(getXpathStart());
		final int stopIndex = predicate.getFieldLeft().lastIndexOf("/");
		sb.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft().substring(0, stopIndex)));
		if(stopIndex == 0){
			if(predicate.fieldLeftIsWildCard()) {
				sb.append("/*");
			}
		}
		return sb.toString();
	}

	/**
	 * The last step alone, "Title" for "/Fields/Title"; with no slash, lastIndexOf gives -1 and
	 * the whole path is kept.
	 */
	protected String getXpathTail() {
		final int startIndex = predicate.getFieldLeft().lastIndexOf("/") + 1;
		return SearchSchemaHelper.encodeValue(predicate.getFieldLeft().substring(startIndex));
	}

	protected String isEmpty() {
		final StringBuffer condition = new StringBuffer();
		condition.append("not(");
		condition.append(XML_EXISTS_START);
		condition.append(getFullXpath());
		condition.append(XML_EXISTS_END);
		condition.append(")");
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" AND  not(");
			condition.append(XML_EXISTS_START);
			condition.append(getXpathStart()).append(UNPARSABLE_PATH);
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", ");
			condition.append("\"");
			condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
			condition.append("\")]").append(XML_EXISTS_END);
			condition.append("))");
		}
		return condition.toString();
	}

	/**
	 * Mirror of isEmpty: the field exists, or for /Fields paths an unparsable entry for it exists,
	 * the two joined by OR inside parentheses.
	 */
	protected String isNotEmpty() {
		final StringBuffer condition = new StringBuffer();
		condition.append(XML_EXISTS_START);
		condition.append(getFullXpath());
		condition.append(XML_EXISTS_END);
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" OR ");
			condition.append(XML_EXISTS_START);
			condition.append(getXpathStart()).append(UNPARSABLE_PATH);
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", ");
			condition.append("\"");
			condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
			condition.append("\")]").append(XML_EXISTS_END);
			condition.append(")");
		}
		return condition.toString();
	}

	protected String containsUnparsable(){
		final StringBuffer condition = new StringBuffer();
		condition.append(XML_EXISTS_START);
		condition.append(AssetSearchQueryBuilder.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), true));
		condition.append(UNPARSABLE_PATH);
		if(!predicate.getFieldLeft().isEmpty()) {
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", ");
			condition.append("\"");
			condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
			condition.append("\")]").append(XML_EXISTS_END);
		} else {
			condition.append(XML_EXISTS_END);
				try {
					// also match unparsable fields in any child asset type
					final List<String> assetPaths = ssh.getChildAssetTypes(predicate.getFieldLeftSectionType());
					for(final String assetPath : assetPaths) {
						condition.append(" or ");
						condition.append(XML_EXISTS_START);
						condition.append(AssetSearchQueryBuilder.getEcmfCompliantSectionType(assetPath, true));
						condition.append(UNPARSABLE_PATH).append(XML_EXISTS_END);
					}
					if (assetPaths.size() > 0) {
						condition.insert(0, "(");
						condition.append(")");
					}
				} catch (final XPathExpressionException e) {
					// A lookup failure is rethrown unchecked, so no partial condition is returned.
					throw new RuntimeException(e);
				}
			}
		return condition.toString();
	}
	
	/**
	 * Negation of containsUnparsable built from not(...) terms joined by and, so with an empty
	 * path a row matches only when neither its section nor any child asset type holds an
	 * unparsable entry.
	 */
	protected String notContainsUnparsable(){
		final StringBuffer condition = new StringBuffer();
		condition.append("not(");
		condition.append(XML_EXISTS_START);
		condition.append(AssetSearchQueryBuilder.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), true));
		condition.append(UNPARSABLE_PATH);
		if(!predicate.getFieldLeft().isEmpty()) {
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", ");
			condition.append("\"");
			condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
			condition.append("\")]").append(XML_EXISTS_END);
			condition.append(")");
		} else {
			condition.append(XML_EXISTS_END).append(")");
			try {
				final List<String> assetPaths = ssh.getChildAssetTypes(predicate.getFieldLeftSectionType());
				for(final String assetPath : assetPaths) {
					condition.append(" and not(");
					condition.append(XML_EXISTS_START);
					condition.append(AssetSearchQueryBuilder.getEcmfCompliantSectionType(assetPath, true));
					condition.append(UNPARSABLE_PATH).append(XML_EXISTS_END).append(")");
				}
				if (assetPaths.size() > 0) {
					condition.insert(0, "(");
					condition.append(")");
				}
			} catch (final XPathExpressionException e) {
				throw new RuntimeException(e);
			}
		}
		return condition.toString();
	}

	/**
	 * Every operator method from here down throws unless a subclass overrides it, so an operator
	 * the field's data type does not support fails while the query is built.
	 */
	protected String contains() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String endsWith() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String equal() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String greaterThan() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String greaterThanEqual() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String greaterThanToday() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String in() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String lessThan() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String lessThanEqual() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String lessThanToday() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String notContains() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String notEqual() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String startsWith() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String notIn() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String notLessThanToday() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String notGreaterThanToday() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String between() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}


	protected String doesNotEndWith() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	protected String doesNotStartWith() {
		throw new RuntimeException("OMG, Unsupported Operation");
	}

	/**
	 * The data type depends on the field path alone; integer and float share one builder, and a
	 * null or unlisted type gets this base class.
	 */
	private static ConditionBuilder getConditionBuilder(final Predicate predicate) {
		final DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		final String dataType = dtr.determineDataType(predicate.getFieldLeft());

		if (dataType == null) {
			return new ConditionBuilder(predicate);
		} else if (dataType.equals("integer") || dataType.equals("float")) {
			return new NumberConditionBuilder(predicate);
		} else if (dataType.equals("string")) {
			return new StringConditionBuilder(predicate);
		} else if (dataType.equals("time")) {
			return new TimeConditionBuilder(predicate);
		} else if (dataType.equals("date")) {
			return new DateConditionBuilder(predicate);
		} else if (dataType.equals("boolean")) {
			return new BooleanConditionBuilder(predicate);
		} else {
			return new ConditionBuilder(predicate);
		}
	}

	/**
	 * ISNULL and ISEMPTY share isEmpty, and ISNOTNULL and ISNOTEMPTY share isNotEmpty, so null and
	 * empty fields are tested alike; unlisted operators throw.
	 */
	private String getCondition() {
		switch (predicate.getSearchComplientOperator()) {
			case EQUAL:
				return equal();
			case NOTEQUAL:
				return notEqual();
			case LESSTHAN:
				return lessThan();
			case GREATERTHAN:
				return greaterThan();
			case LESSTHANEQUAL:
				return lessThanEqual();
			case GREATERTHANEQUAL:
				return greaterThanEqual();
			case ISNULL:
				return isEmpty();
			case ISNOTNULL:
				return isNotEmpty();
			case ISEMPTY:
				return isEmpty();
			case ISNOTEMPTY:
				return isNotEmpty();
			case CONTAINS:
				return contains();
			case DOESNOTCONTAIN:
				return notContains();
			case IN:
				return in();
			case NOTIN:
				return notIn();
			case STARTSWITH:
				return startsWith();
			case ENDSWITH:
				return endsWith();
			case DOESNOTSTARTWITH:
				return doesNotStartWith();
			case DOESNOTENDWITH:
				return doesNotEndWith();
			case GREATERTHANTODAY:
				return greaterThanToday();
			case LESSTHANTODAY:
				return lessThanToday();
			case CONTAINSUNPARSABLE:
				return containsUnparsable();
			case DOESNOTCONTAINUNPARSABLE:
				return notContainsUnparsable();
			case NOTGREATERTHANTODAY:
				return notGreaterThanToday();
			case NOTLESSTHANTODAY:
				return notLessThanToday();
			case BETWEEN:
				return between();
			default:
				throw new RuntimeException("OMG, Encountered the unsupported operator "
						+ predicate.getSearchComplientOperator());
		}
	}

	/**
	 * A new builder is made for each predicate, so the only state shared between calls is the
	 * static helper.
	 */
	public static String getCondition(final Predicate predicate) {
		final ConditionBuilder conditionBuilder = getConditionBuilder(predicate);
		return conditionBuilder.getCondition();
	}
}

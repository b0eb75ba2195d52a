/*
 * Builds XPath condition strings from a search predicate for use inside a query. getCondition
 * switches on the predicate's operator to one protected method per operator. This base class
 * implements only the emptiness tests and throws for the rest, and typed subclasses override those
 * using the shared helpers here. Every condition starts from getXpath, which turns the left field
 * into a path, rewriting custom-field paths and prefixing a section type when the section counts
 * as cardinality 1. Right-hand values are read by casting the predicate to PredicateRightValue,
 * and the schema helper must be set before any condition reaches such a section.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;

import java.util.List;

/**
 * This class knows how to build XPath search criteria based on given predicate describing search that need
 * to be performed.
 * In order to provide funcitonality for specific data type extending class need to be created.
 */
public class AssetConditionBuilder {

    /**
     * Every right-hand accessor casts this to PredicateRightValue, so a predicate without right
     * values fails with ClassCastException as soon as a value is read.
     */
    protected Predicate predicate;

    /**
     * Set only through the setter. getXpath, isEmpty and isNotEmpty call it only when the section
     * type has cardinality 1, and in that case a missing helper ends in a NullPointerException.
     */
    private SearchSchemaHelper searchSchemaHelper;

    public AssetConditionBuilder(Predicate predicate) {
        this.predicate = predicate;
    }

    public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public SearchSchemaHelper getSearchSchemaHelper() {
        return this.searchSchemaHelper;
    }

    protected boolean isCustomField() {
        // The check is a plain prefix match on the raw left field, so it sees only paths written
        // in exactly this form.
        return predicate.getFieldLeft().startsWith("/Fields/CustomFields/CustomField[@name=");
    }

    protected String getCustFieldName() {
        if (isCustomField()) {
            String field = predicate.getFieldLeft();
            // 39 is the length of the custom-field prefix, so the name runs from there to the
            // first "]". For example "/Fields/CustomFields/CustomField[@name=Genre]/..." yields
            // @name="Genre".
            return "@name=\"" + field.substring(39, field.indexOf("]")) + "\"";
        } else {
            return "";
        }
    }

    /**
     * For a field that is not custom, the name part is empty and only " and " is returned.
     */
    protected String getCustomCriteria() {
        return getCustFieldName() + " and ";
    }

    protected String getRhsValue(int index) {
        //TODO add validation that index is within boundaries of value List
        PredicateRightValue prv = (PredicateRightValue) predicate;
        // The value goes through the same encoding as the path in getXpath, since both end up
        // inside the same query text.
        return SearchSchemaHelper.encodeValue(prv.getValue().get(index));
    }

    protected int getRhsValueCount() {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return prv.getValue().size();
    }

    protected List<String> getValues() {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return prv.getValue();
    }


    /**
     * With a cardinality-1 section the path is made absolute under that section, with exactly one
     * slash joining them. Otherwise any leading slash is dropped so the path stays relative.
     * Example: field "/Title" gives "S/Title" under section S, and "Title" without one.
     */
    protected String getXpath() {
        StringBuilder xpath = new StringBuilder();

        boolean kindaCard1 = SearchSchemaHelper.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType());
        if (kindaCard1) {
            xpath.append(searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(),false));
        }


        String field = predicate.getFieldLeft();

        //structure =  /Fields/CustomFields/CustomField[@name=<Custom Field Name>]/CustomStringFields/CustomStringField[1]/Value
        if (isCustomField()) {
            field = CustomFieldXPathConverter.getActualXpath(field);
        }
        // The path sits inside the SQL string literal of xmlexists, so its quotes are doubled.
        field = SearchSchemaHelper.encodeValue(field);

        if(kindaCard1){
            if (!field.startsWith("/")) {
                xpath.append("/");
            }
            xpath.append(field);
        } else{
            if (field.startsWith("/")) {
                xpath.append(field.substring(1));
            } else{
                xpath.append(field);
            }
        }
        return xpath.toString();
    }

    protected String inHelper(String conjunction, String operator) {
        // An empty value list returns an empty string rather than "()". Callers must therefore
        // allow for a missing condition.
        int valueCnt = getRhsValueCount();
        if (valueCnt == 0) {
            return "";
        }

        StringBuffer condition = new StringBuffer();
        // The path is built once and repeated for each value. With values 1 and 2, conjunction
        // "or" and operator "=", the result is "(P=1 or P=2)".
        String xpath = getXpath();
        condition.append("(");
        for (int i = 0; i < valueCnt; i++) {
            if (i > 0) {
                condition.append(" ");
                condition.append(conjunction);
                condition.append(" ");
            }
            condition.append(xpath);
            condition.append(operator);
            condition.append(getRhsValue(i));

        }
        condition.append(")");
        return condition.toString();
    }

    /**
     * Only the first value is used, and any others are ignored. With operator ">" and value 5 the
     * result is "P>5".
     */
    protected String simpleConditionHelper(String operator) {
        StringBuffer condition = new StringBuffer();
        condition.append(getXpath());
        condition.append(operator);
        condition.append(getRhsValue(0));
        return condition.toString();
    } //simpleConditionHelper


    protected String isEmpty() {
        // The field must be absent; for /Fields paths there must also be no unparsable entry for it.
        StringBuffer condition = new StringBuffer();
        condition.append("not(");
        condition.append(getXpath());
        condition.append(")");

        // Only /Fields paths also exclude UnparsableField entries whose @xpath starts with the
        // encoded raw field. The result takes the form "(not(P) and
        // not(.../UnparsableFields/UnparsableField[fn:starts-with(@xpath, "...")]))".
        if (predicate.getFieldLeft().startsWith("/Fields")) {
            // The opening parenthesis is inserted at the front, after not(P) is already written,
            // so the whole conjunction stays grouped when it is combined with other conditions.
            condition.insert(0, "(");
            condition.append(" and  not(");
            if (SearchSchemaHelper.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType())) {
                condition.append(searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), false));
                condition.append("/");
            }
            condition.append("/UnparsableFields/UnparsableField");
            condition.append("[");
            condition.append(getStarstWithFuncName());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append("))");
        }
        return condition.toString();
    }

    protected String isNotEmpty() {
        // The field must be present; for /Fields paths an unparsable entry for it also counts.
        StringBuffer condition = new StringBuffer();
        condition.append(getXpath());

        // Mirrors isEmpty with "or": either the path exists or an unparsable entry for the field
        // does. The whole test is wrapped in one pair of parentheses.
        if (predicate.getFieldLeft().startsWith("/Fields")) {
            condition.insert(0, "(");
            condition.append(" or ");
            if (SearchSchemaHelper.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType())) {
                condition.append(searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), false));
                condition.append("/");
            }
            condition.append("/UnparsableFields/UnparsableField");
            condition.append("[");
            condition.append(getStarstWithFuncName());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append(")");

        }
        return condition.toString();
    }

    /**
     * Each operator method from here down throws unless a subclass overrides it. getCondition
     * passes that exception straight to its caller.
     */
    protected String contains() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String endsWith() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String equal() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String greaterThan() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String greaterThanEqual() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String greaterThanToday() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String in() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String lessThan() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String lessThanEqual() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String lessThanToday() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String notContains() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String notEqual() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String startsWith() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String notIn() {
        throw new RuntimeException("Unsupported Operation");
    }

    protected String notLessThanToday() {
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String notGreaterThanToday() {
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String between() {
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String doesNotEndWith() {
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String doesNotStartWith() {
        throw new RuntimeException("Unsupported Operation");
    }
    

    public String getCondition() {
        // ISNULL and ISEMPTY share isEmpty, and ISNOTNULL and ISNOTEMPTY share isNotEmpty. Any
        // operator not listed ends in the default case and throws with the operator's name.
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
            case NOTGREATERTHANTODAY:
                return notGreaterThanToday();
            case NOTLESSTHANTODAY:
                return notLessThanToday();
            case BETWEEN:
                return between();

            default:
                throw new RuntimeException("Encountered the unsupported operator " + predicate.getSearchComplientOperator());
        }
    }

    /**
     * Returns the same field as getStartsWithFuncName, so a value set through
     * setStartsWithFuncName shows up here too.
     */
    public String getStarstWithFuncName() {
        return startsWithFuncName;
    }

    public String getEndsWithFuncName() {
        return endsWithFuncName;
    }

    /**
     * These default to the XPath fn: function names. The setters let a caller swap in other
     * function names before building starts-with or ends-with tests.
     */
    private String startsWithFuncName = "fn:starts-with";

    private String  endsWithFuncName = "fn:ends-with";

    public String getStartsWithFuncName() {
        return startsWithFuncName;
    }

    public void setStartsWithFuncName(String startsWithFuncName) {
        this.startsWithFuncName = startsWithFuncName;
    }

    public void setEndsWithFuncName(String endsWithFuncName) {
        this.endsWithFuncName = endsWithFuncName;
    }
}

package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DBTypeEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * A class for building the statements for a particular search condition.
 * Extending this class are subclasses which deal with specific data types such as number, string, boolean, date and time.
 *
 *  <p>Long condition statements are built up in a piece-wise manner. The 'getCondition()' method in this class
 *  figures out what the user requested (ie. is equals operation ?, is empty ?) in the Predicate object and
 *  then passes it to the appropriate sub-method. Two examples are "equal()" and "isEmpty()". See below for some
 *  examples and their purpose.
 *
 */
public class ConditionBuilder {

    private SearchSchemaHelper searchSchemaHelper;

    /**
     * The predicate which holds the condition we are building at any one time.
     */
    protected Predicate predicate;
    private String xmlExistsStart;
    private String xmlExistsEnd;
    private String xmlQueryForCustomField;
    private String xmlQueryReturn;
    private String xmlContains;
    private String xmlDateFormat;
    private String xmlTimeFormat;
    private String startsWithFunc;
    private String pathPrefix;
    private String xmlContainsEnds;

    /**
     * Constructs a new ConditionBuilder.
     * @param predicate The predicate which holds the condition.
     */
    public ConditionBuilder(Predicate predicate) {
        this.predicate = predicate;
    }

    /**
     * The string to start the 'XMLExists' statement.
     * @return
     * The exists statement.
     */
    public String getXmlExistsStart() {
        return xmlExistsStart;
    }

    /**
     * Sets the string to start the 'XMLExists' statement.
     * @param xmlExistsStart The exists statement.
     */
    public void setXmlExistsStart(String xmlExistsStart) {
        this.xmlExistsStart = xmlExistsStart;
    }

    /**
     * The string to end the 'XMLExists' statement.
     * @return
     * The exists statement.
     */
    public String getXmlExistsEnd() {
        return xmlExistsEnd;
    }

    /**
     * Sets the string to end the 'XMLExists' statement.
     * @param xmlExistsEnd The exists statement.
     */
    public void setXmlExistsEnd(String xmlExistsEnd) {
        this.xmlExistsEnd = xmlExistsEnd;
    }

    /**
     * The method (ie. "XMLQuery" or "ora:contains") being used to get custom fields.
     * @return
     * The method name.
     */
    public String getXmlQueryForCustomField() {
        return xmlQueryForCustomField;
    }

    /**
     * Sets the method (ie. "XMLQuery" or "ora:contains") being used to get custom fields.
     * @param xmlQueryForCustomField The method name.
     */
    public void setXmlQueryForCustomField(String xmlQueryForCustomField) {
        this.xmlQueryForCustomField = xmlQueryForCustomField;
    }

    /**
     * The function (ie. "returning * " or ")" ) to execute at end of xml query (for custom fields only)
     * @return
     * The function to follow the XPath expression.
     */
    public String getXmlQueryReturn() {
        return xmlQueryReturn;
    }

    public String getXmlDateFormat() {
        return xmlDateFormat;
    }

    public void setXmlDateFormat(String xmlDateFormat) {
        this.xmlDateFormat = xmlDateFormat;
    }

    public String getXmlTimeFormat() {
        return xmlTimeFormat;
    }

    public void setXmlTimeFormat(String xmlTimeFormat) {
        this.xmlTimeFormat = xmlTimeFormat;
    }

    public String getStartsWithFunc() {
        return startsWithFunc;
    }

    public void setStartsWithFunc(String startsWithFunc) {
        this.startsWithFunc = startsWithFunc;
    }

    /**
     * The function (ie. "returning * " or ")" ) to execute at end of xml query (for custom fields only)
     * @param xmlQueryReturn The function to follow the XPath expression.
     */
    public void setXmlQueryReturn(String xmlQueryReturn) {
        this.xmlQueryReturn = xmlQueryReturn;
    }

    public SearchSchemaHelper getSearchSchemaHelper() {
        return searchSchemaHelper;
    }

    public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public String getXmlContains() {
        return xmlContains;
    }

    public void setXmlContains(String xmlContains) {
        this.xmlContains = xmlContains;
    }

    /**
     * Returns a flag indicating whether the left hand side Xpath of the predicate references a custom field.
     * @return Whether the left hand side Xpath of the predicate references a custom field.
     */
    protected boolean isCustomField() {
        return predicate.getFieldLeft().startsWith("/Fields/CustomFields/CustomField[@name=");
    }

    /**
     * Returns the custom field name that is referenced by the predicate.
     * @return The custom field name.
     */
    protected String getCustFieldName() {

        if (isCustomField()) {
            String field = predicate.getFieldLeft();
            return "@name=\"" + field.substring(39, field.indexOf("]")) + "\"";
        }

        return "";
    }

    /**
     * Returns the custom field Xpath of the predicate.
     * @return The custom field Xpath.
     */
    protected String getCustomFieldXpath() {

        return getXpathStart() + "/Fields/CustomFields/CustomField";
    }

    /**
     * Returns a condition statement which filters out a search term based on a custom field name.
     * @return
     * The condition statement to filter based on a custom field name.
     */
    protected String getCustomCriteria() {
        return getCustFieldName() + " and ";
    }

    /**
     * Returns one of the values to compare against specified by the user (at the right hand side).
     * @param index The number of the value.
     * @return
     * The value to compare against.
     */
    protected String getRhsValue(int index) {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return SearchSchemaHelper.encodeValue(prv.getValue().get(index));
    }

    /**
     * Returns number of values to compare against specified by the user (at the right hand side).
     * @return
     * The number of values.
     */
    protected int getRhsValueCount() {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return prv.getValue().size();
    }

    /**
     * Returns the list of values specified by the user (at the right hand side).
     * @return
     * The list of values.
     */
    protected List<String> getValues() {
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return prv.getValue();
    }

    /**
     * Returns the full Xpath of the predicate including the predicate Xpath (it might start with "@" meaning 'attribute') and the section type.
     * The field path sits inside an SQL string literal, so its quotes are doubled.
     * @return
     * The full Xpath.
     */
    protected String getFullXpath() {


        StringBuffer sb = new StringBuffer(getXpathStart());

        String fieldLeft = predicate.getFieldLeft();

        //Means custom field need to get actual XPath
        if (isCustomField()) {
            fieldLeft = CustomFieldXPathConverter.getActualXpath(fieldLeft);
        }


        if (!(fieldLeft.startsWith("/")) && !(fieldLeft.isEmpty())) {
            sb.append("/");
        }
        sb.append(SearchSchemaHelper.encodeValue(fieldLeft));

        return sb.toString();
    }

    /**
     * Returns the path prefix followed by the full Xpath, to be used in nested xml queries.
     * @return
     * The prefixed Xpath.
     */
    protected String getDollarPXpath() {
        return getPathPrefix() + getFullXpath();
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    /**
     * Returns the asset type or fragment section type (ie. "M30", "FVideoFormat").
     * @return
     * The asset type or section type.
     */
    protected String getXpathStart() {
        return searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), true);
    }

    /**
     * Returns the asset type or obj frag type followed by the Xpath without its last part (ie. "M30/a/b/c" would result from "M30" and "/a/b/c/d").
     * @return
     * The asset or obj frag type and the Xpath without its last part.
     */
    protected String getXpathMinusTail() {
        StringBuffer sb = new StringBuffer(getXpathStart());
        String fieldLeft = predicate.getFieldLeft();
        int stopIndex = fieldLeft.lastIndexOf("/");
        // A path without "/", such as "@lang", has no part before its tail.
        sb.append(SearchSchemaHelper.encodeValue(fieldLeft.substring(0, Math.max(stopIndex, 0))));

        if (stopIndex == 0 && predicate.fieldLeftIsWildCard()) { //if this is a descendant query ending with /*,
            sb.append("/*");                                             //we need to keep the /* at the end.
        }
        return sb.toString();
    }

    /**
     * Returns the last part of an Xpath (ie. "c" would result from "M30/a/b/c").
     * @return
     * The last part of an Xpath.
     */
    protected String getXpathTail() {
        String fieldLeft = predicate.getFieldLeft();
        if (isCustomField()) {
            fieldLeft = CustomFieldXPathConverter.getActualXpath(fieldLeft);
        }
        int startIndex = fieldLeft.lastIndexOf("/") + 1;
        return SearchSchemaHelper.encodeValue(fieldLeft.substring(startIndex));
    }

    /**
     * Returns the condition fragment for an operation which is checking if an attribute value / element value is empty.
     * It returns a string which checks whether the field exists or has 0 length.
     * It also handles the case where the Xpath starts with '/@' (which means we need to check for attribute value).
     *
     * @return
     * The string containing the condition to check for an empty field.
     */
    protected String isEmpty() {

        StringBuilder condition = new StringBuilder();

        if (predicate.getFieldLeftSectionType().endsWith("ECMFSpec") && predicate.getFieldLeft().startsWith("/@")) {
            condition.append("not(");
            condition.append(getXmlExistsStart());
            condition.append(getFullXpath());
            condition.append(getXmlExistsEnd());
            condition.append(")");
            return condition.toString();
        }

        if (isCustomField()) {

            condition.append(getCustomFieldXMLQuery());
            condition.append(") is null ");

        } else {
            condition.append(getXmlContains());
            condition.append(getFullXpath());
            condition.append(getXmlContainsEnds());
            condition.append("=0 ");
        }

        if (predicate.getFieldLeft().startsWith("/Fields")) {
            condition.insert(0, "(");
            condition.append(" AND  not(");
            condition.append(getXmlExistsStart());
            condition.append(getXpathStart());
            condition.append("/UnparsableFields/UnparsableField");
            condition.append("[");
            condition.append(getStartsWithFunc());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append(getXmlExistsEnd());
            condition.append("))");
        }

        return condition.toString();
    }

    private String getCustomFieldXMLQuery() {

        StringBuilder condition = new StringBuilder();

        condition.append(getXmlQueryForCustomField());
        condition.append(getDollarPXpath());
        condition.append("'");
        condition.append(getXmlQueryReturn());

        return condition.toString();
    }

    /**
     * Returns the condition fragment for an operation which is checking if an attribute value / element value is not empty.
     * It returns a string which checks whether the field exists or does not have 0 length.
     * It also handles the case where the Xpath starts with '/@' (which means we need to check for attribute value).
     *
     * @return
     * The string containing the condition to check for a non-empty field.
     */
    protected String isNotEmpty() {
        StringBuffer condition = new StringBuffer();
        if (predicate.getFieldLeftSectionType().endsWith("ECMFSpec") && predicate.getFieldLeft().startsWith("/@")) {
            condition.append(getXmlExistsStart());
            condition.append(getFullXpath());
            condition.append(getXmlExistsEnd());
            return condition.toString();
        }

        if (isCustomField()) {
            condition.append(getCustomFieldXMLQuery());
            condition.append(") is not null ");

        } else {
            condition.append(getXmlContains());
            condition.append(getFullXpath());
            condition.append(getXmlContainsEnds());
            condition.append(">0");
        }

        if (predicate.getFieldLeft().startsWith("/Fields")) {
            condition.insert(0, "(");
            condition.append(" OR ");
            condition.append(getXmlExistsStart());
            condition.append(getXpathStart());
            condition.append("/UnparsableFields/UnparsableField");
            condition.append("[");
            condition.append(getStartsWithFunc());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append(getXmlExistsEnd());
            condition.append(")");
        }

        return condition.toString();
    }

    /**
     * Returns the condition fragment for an operation which is checking if metadata contains unparsable fields.
     *
     * @return
     * The string containing the condition to check for containment of unparsable fields.
     */
    protected String containsUnparsable() {
        StringBuffer condition = new StringBuffer();

        condition.append(getXmlExistsStart());
        condition.append(searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), true));
        condition.append("/UnparsableFields/UnparsableField");
        if (!predicate.getFieldLeft().isEmpty()) {
            condition.append("[");
            condition.append(getStartsWithFunc());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append(getXmlExistsEnd());
        } else {
            condition.append(getXmlExistsEnd());

            try {
                List<String> assetPaths = searchSchemaHelper.getChildAssetTypes(predicate.getFieldLeftSectionType());

                for (String assetPath : assetPaths) {
                    condition.append(" or ");
                    condition.append(getXmlExistsStart());
                    condition.append(searchSchemaHelper.getEcmfCompliantSectionType(assetPath, true));
                    condition.append("/UnparsableFields/UnparsableField");
                    condition.append(getXmlExistsEnd());
                }

                if (assetPaths.size() > 0) {
                    condition.insert(0, "(");
                    condition.append(")");
                }

            } catch (XPathExpressionException e) {
                throw new RuntimeException(e);
            }

        }
        return condition.toString();
    }

    /**
     * Returns the condition fragment for an operation which is checking if metadata does not contain unparsable fields.
     *
     * @return
     * The string containing the condition to check for no containment of unparsable fields.
     */
    protected String notContainsUnparsable() {
        StringBuffer condition = new StringBuffer();
        condition.append("not(");
        condition.append(getXmlExistsStart());
        condition.append(searchSchemaHelper.getEcmfCompliantSectionType(predicate.getFieldLeftSectionType(), true));
        condition.append("/UnparsableFields/UnparsableField");

        if (!predicate.getFieldLeft().isEmpty()) {
            condition.append("[");
            condition.append(getStartsWithFunc());
            condition.append("(");
            condition.append("@xpath");
            condition.append(", \"");
            condition.append(SearchSchemaHelper.encodeValue(predicate.getFieldLeft()));
            condition.append("\")]");
            condition.append(getXmlExistsEnd());
            condition.append(")");
        } else {
            condition.append(getXmlExistsEnd());
            condition.append(")");

            try {
                List<String> assetPaths = searchSchemaHelper.getChildAssetTypes(predicate.getFieldLeftSectionType());

                for (String assetPath : assetPaths) {
                    condition.append(" and not(");
                    condition.append(getXmlExistsStart());
                    condition.append(searchSchemaHelper.getEcmfCompliantSectionType(assetPath, true));
                    condition.append("/UnparsableFields/UnparsableField");
                    condition.append(getXmlExistsEnd());
                    condition.append(")");
                }

                if (assetPaths.size() > 0) {
                    condition.insert(0, "(");
                    condition.append(")");
                }
            } catch (XPathExpressionException e) {
                throw new RuntimeException(e);
            }
        }

        return condition.toString();
    }

    /**
     * Returns the condition fragment for an operation which is checking if an attribute or element value contains a certain string.
     * Will be implemented by the appropriate sub-class depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for containment of a string.
     */
    protected String contains() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the right side string is at the end of the left side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for end inclusion.
     */
    protected String endsWith() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is equal to the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for equality.
     */
    protected String equal() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is greater than the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for greater-than.
     */
    protected String greaterThan() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is equal or greater than the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for greater than or equal to.
     */
    protected String greaterThanEqual() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side date value is greater than the current date.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for a date after today.
     */
    protected String greaterThanToday() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value exists in a list of values.
     * Will be implemented by the appropriate subclass depending on the data type of the values to be compared. Used for 'equals' comparisons.
     *
     * @return
     * The string containing the condition to check for membership.
     */
    protected String in() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is less than the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for less-than.
     */
    protected String lessThan() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is less than or equal to the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for less than or equal to.
     */
    protected String lessThanEqual() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side date value is less than the current date.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for a date before today.
     */
    protected String lessThanToday() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the right side string is not contained within the left side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for exclusion.
     */
    protected String notContains() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value is not equal to the right side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for non-equality.
     */
    protected String notEqual() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the right side string is at the beginning of the left side value.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for start inclusion.
     */
    protected String startsWith() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side value does not exist in a list of values.
     * Will be implemented by the appropriate subclass depending on the data type of the values to be compared. Used for 'not equals' comparisons.
     *
     * @return
     * The string containing the condition to check for non-equality.
     */
    protected String notIn() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side date value is not less than the current date.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for a date not before today.
     */
    protected String notLessThanToday() {
        throw getUnsupportedOp();
    }

    /**
     * Returns the condition statement fragment for an operation which is checking whether the left side date value is not greater than the current date.
     * Will be implemented by the appropriate subclass depending on the data type of the value to be compared.
     *
     * @return
     * The string containing the condition to check for a date not after today.
     */
    protected String notGreaterThanToday() {
        throw getUnsupportedOp();
    }

    protected String between() {
        throw getUnsupportedOp();    
    }

    protected String doesNotEndWith() {
        throw getUnsupportedOp();
    }

    protected String doesNotStartWith() {
        throw getUnsupportedOp();
    }

    /*
       *  Equals to today
       */
    protected String equalToToday() {
        throw getUnsupportedOp();
    }

    /**
     *  Not equal to today
     */
    protected String notEqualToToday() {
        throw getUnsupportedOp();
    }

    protected RuntimeException getUnsupportedOp() {
        return new RuntimeException("Unsupported Operation | xpath = " + predicate.getFieldLeft());
    }

    /**
     * An algorithm for determining the condition statement fragment that represents a basic search operations where the left side is a string/number.
     * The search operations currently include: =, <, >, <=, >=, <>
     *
     * @param operator The standard comparison operator to compare the left side value and the right side value.
     * @return
     * The condition statement.
     */
    protected String simpleConditionHelper(String operator) {

        StringBuffer condition = new StringBuffer(getXmlExistsStart());
        String customCriteria = "";
        String xpathMinusTail;

        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustFieldName() + " and ";
        } else {
            xpathMinusTail = getXpathMinusTail();
        }

        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append(getXpathTail());
        condition.append(operator);
        condition.append(getRhsValue(0));
        condition.append("]");
        condition.append(getXmlExistsEnd());

        return condition.toString();
    }

    /**
     * An algorithm for determining the condition statement fragment that represents an IN or NOT IN operation.
     *
     * @param conjunction The conjunction to put between each part of the criteria. "and" is to be used for not-in operations while "or" is to be used for "in" operations.
     * @param operator The standard comparison operator to compare the left side value and the right side value.
     * @return The condition statement.
     */
    protected String inHelper(String conjunction, String operator) {

        int valueCnt = getRhsValueCount();

        if (valueCnt == 0) { //If no values specified to compare against...
            return "";
        }

        StringBuffer condition = new StringBuffer(getXmlExistsStart());
        String customCriteria = "";
        String xpathMinusTail;

        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        } else {
            xpathMinusTail = getXpathMinusTail();
        }

        String xpathTail = getXpathTail();

        condition.append(xpathMinusTail);
        condition.append("[");

        if (!customCriteria.isEmpty()) {
            condition.append(customCriteria);
            condition.append("(");
        }

        for (int i = 0; i < valueCnt; i++) {
            if (i > 0) {
                condition.append(" ");
                condition.append(conjunction);
                condition.append(" ");
            }
            condition.append(xpathTail);
            condition.append(operator);
            condition.append(getRhsValue(i));
        }

        if (!customCriteria.isEmpty()) {
            condition.append(")");
        }

        condition.append("]");
        condition.append(getXmlExistsEnd());

        return condition.toString();
    }

    private static ConditionBuilder getConditionBuilder(Predicate predicate) {

        DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
        String dataType = dtr.determineDataType(predicate.getFieldLeft());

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
     * The "master" of this condition statement-building framework.
     * It reads the operation specified in the associated predicate and routes to the appropriate method as defined above (ie. 'equal()', 'isEmpty()').
     * @return
     * The string for the condition SQL statement.
     */
    public String getCondition() {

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
            case EQUALTOTODAY:
                return equalToToday();
            case NOTEQUALTOTODAY:
                return notEqualToToday();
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
                throw new RuntimeException("Encountered the unsupported operator " + predicate.getSearchComplientOperator());
        }
    }

    /**
     * Builds the condition statement fragment that represented the passed in predicate.
     * This will entail finding the appropriate ConditionBuilder to use and then invoking it with the "getCondition" method.
     * @param predicate The predicate for which we are building the condition statement.
     * @return The condition statement.
     */
    public static String getCondition(Predicate predicate) {

        // Set up for Oracle, whose statements this package writes.
        ConditionBuilderFactory factory = new ConditionBuilderFactory();
        factory.setSearchSchemaHelper(SearchSchemaHelper.getInstance());
        ConditionBuilder conditionBuilder = factory.initConditionBuilder(DBTypeEnum.ORACLE, getConditionBuilder(predicate));
        return conditionBuilder.getCondition();
    }

    /**
     * Returns the associated predicate.
     * @return Associated predicate.
     */
    public Predicate getPredicate() {
        return predicate;
    }

    public void setXmlContainsEnds(String xmlContainsEnds) {
        this.xmlContainsEnds = xmlContainsEnds;
    }

    public String getXmlContainsEnds() {
        return xmlContainsEnds;
    }
}

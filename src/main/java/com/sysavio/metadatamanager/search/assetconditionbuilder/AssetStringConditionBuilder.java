/*
 * Builds string conditions, overriding getXpath and getRhsValue so that a case-insensitive
 * predicate upper-cases both the stored text and the quoted value. Equality and the in and notIn
 * lists go through the base helpers. The prefix and suffix tests use configurable XPath functions,
 * while contains tests use ora:contains on the path without case folding. The negated forms wrap
 * their positive counterpart in not().
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.Utils;

/**
 * This class knows how to build XPath search criteria based for String data type.
 */
public class AssetStringConditionBuilder extends AssetConditionBuilder {

    public AssetStringConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    @Override
    protected String equal() {
        return simpleConditionHelper(" = ");
    }

    @Override
    protected String notEqual() {
        return simpleConditionHelper(" != ");
    }
    
    @Override
    protected String getXpath() {
        String xpath = super.getXpath();
        if (isCustomField()) {
            // Custom-field paths are wrapped as they stand, without adding /text().
            return predicate.getIgnoreCase() ? upperCase(xpath) : xpath;
        } else {
            // For case-insensitive search the stored text is upper-cased, as the value is: the
            // text of an element, an attribute or a custom field.
            if (predicate.getIgnoreCase() && !xpath.contains("@")) {
                return upperCase(xpath + "/text()");
            } else {
                return predicate.getIgnoreCase() ? upperCase(xpath) : xpath;
            }
        }
    }

    /**
     * The text at the path, upper-cased.
     */
    protected String upperCase(String path) {
        return "fn:upper-case(" + path + ")";
    }
    
    @Override
    protected String getRhsValue(int index) {
        // The value is put in double quotes and upper-cased with toUpperCase when case is ignored,
        // to match fn:upper-case on the path side. For example, abc becomes "ABC".
        StringBuffer sb = new StringBuffer();
        sb.append("\"");
        if (predicate.getIgnoreCase()) {
            sb.append(super.getRhsValue(index).toUpperCase());
        } else {
            sb.append(super.getRhsValue(index));
        }
        sb.append("\"");
        return sb.toString();
    }
    @Override
    protected String in() {
        return inHelper("or", "=");
    }

    @Override
    protected String notIn() {
        return inHelper("and", "!=");
    }
    
    @Override
    protected String contains() {
        return containsHelper(">");
    }

    @Override
    protected String notContains() {
        return containsHelper("=");
    }
    
    protected String containsHelper(String operator) {
        //    ora:contains($query/journalDate , "19841008")   > 0
        StringBuffer condition = new StringBuffer();
        condition.append("ora:contains(");
        // super.getXpath is used here, so this test never upper-cases and ignores the ignore-case
        // flag. super.getRhsValue likewise returns the value without the quotes this class adds.
        String xpath = super.getXpath();
        if (!xpath.contains("@")) {
            xpath = xpath + "/text()";
        }
        condition.append(xpath);
        condition.append(", \"");
        // the value unquoted, since the quotes are written here
        condition.append(Utils.encodeString(super.getRhsValue(0)));
        condition.append("\")");
        // The score is compared with 0: contains gives "... > 0" and notContains gives "... = 0".
        condition.append(operator);
        condition.append(" 0");
        return condition.toString();
    }
    
    @Override
    protected String startsWith() {
        return getFuncCondition(getStarstWithFuncName());
    }
    
    private String getFuncCondition(String function) {
        // This uses the overridden getXpath, so an ignore-case path is already wrapped and ends in
        // text(), and no second /text() is added. Example: fn:starts-with(Title/text(), "ab").
        String xpath = getXpath();
        StringBuffer condition = new StringBuffer();
        condition.append(function);
        condition.append("(");
        condition.append(xpath);
        if (!xpath.contains("text()") && !xpath.contains("@")) {
            condition.append("/text()");
        }
        condition.append(", ");
        condition.append(getRhsValue(0));
        condition.append(")");
        return condition.toString();
    }
    
    @Override
    protected String doesNotStartWith() {
        // The negation wraps the complete starts-with call, including the same case handling.
        return "not(" +startsWith()+ ")";
    }

    @Override
    protected String endsWith() {
        return getFuncCondition(getEndsWithFuncName());
    }

    @Override
    protected String doesNotEndWith() {
        return "not(" +endsWith()+ ")";
    }
}

/*
 * Builds numeric comparisons by mapping each comparison operator to its XPath symbol and passing
 * it to the base helpers. The base getRhsValue is not overridden, so values are written without
 * quotes.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;

/**
 * This class knows how to build XPath search criteria based for Number data type.
 */
public class AssetNumberConditionBuilder extends AssetConditionBuilder {

    public AssetNumberConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    @Override
    protected String equal() {
        return simpleConditionHelper("=");
    }

    @Override
    protected String notEqual() {
        return simpleConditionHelper("!=");
    }

    @Override
    protected String greaterThan() {
        return simpleConditionHelper(">");
    }

    @Override
    protected String greaterThanEqual() {
        return simpleConditionHelper(">=");
    }

    @Override
    protected String lessThan() {
        return simpleConditionHelper("<");
    }

    @Override
    protected String lessThanEqual() {
        return simpleConditionHelper("<=");
    }

    @Override
    protected String in() {
        // For values 1 and 2, in gives "(P=1 or P=2)" and notIn gives "(P!=1 and P!=2)".
        return inHelper("or", "=");
    }

    @Override
    protected String notIn() {
        return inHelper("and", "!=");
    }

}

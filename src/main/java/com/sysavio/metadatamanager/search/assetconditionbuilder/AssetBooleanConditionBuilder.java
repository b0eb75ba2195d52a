/*
 * Builds an XPath test for a boolean field from its path and the predicate's first right-hand
 * value. Both equal and notEqual produce the same text, so the negation flag and that value alone
 * decide whether the bare path or not(path) comes out.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

public class AssetBooleanConditionBuilder extends AssetConditionBuilder {

    public AssetBooleanConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    @Override
    protected String equal() {
        return buildCondition();
    }
     
    @Override
    protected String notEqual() {
        return buildCondition();
    }
     
    /**
     * With value "true" and no negation this gives the bare path; with "false" it gives not(path).
     * Boolean.parseBoolean reads anything other than "true" (any case) as false, so an unknown
     * value also negates.
     */
    private String buildCondition() {
        if (useNot()){
            return "not(" + getXpath() + ")";
        } else {
            return getXpath();
        }
    }

    // The condition is negated when the right-hand value is false, or when it is true and the predicate is negated.
    private boolean useNot(){
        PredicateRightValue      prv         = ((PredicateRightValue) predicate);
        boolean  rhsValue    = Boolean.parseBoolean(prv.getValue().get(0));


        if ( prv.getNot()){
            return rhsValue;
        } else {
            return !rhsValue;
        }
    }

}

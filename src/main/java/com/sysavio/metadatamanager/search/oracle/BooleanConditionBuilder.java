/*
 * Renders boolean predicates for Oracle XML search. equal and notEqual first check that every
 * right-hand value reads "true" or "false" in any case, then build one xmlexists comparing
 * fn:string of the field's last path step to a literal. Negation is folded into that literal, not
 * into the operator. The other value comparisons, such as lessThan, keep the inherited behaviour
 * of throwing.
 */
package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.ParamType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

public class BooleanConditionBuilder extends ConditionBuilder {
    public BooleanConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    /**
     * Values are checked only for RANGE, VALUE and LIST parameter types; for those, the predicate
     * is cast to PredicateRightValue.
     */
    private void validateBoolean() throws IllegalArgumentException {
        ParamType paramType = predicate.getOperator().getParamType();
        if (paramType.equals(ParamType.RANGE) || paramType.equals(ParamType.VALUE) || paramType.equals(ParamType.LIST)) {
            PredicateRightValue prv = (PredicateRightValue)predicate;
            for (String value : prv.getValue())
                if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException("Unable to accurately parse " + value + " to a booean.");
                }
        }
    }

    @Override
    protected String equal() {
        validateBoolean();
        return buildCondition();

    }

    @Override
    protected String notEqual() {
        validateBoolean();
        return buildCondition();

    }

    private String buildCondition() {
        StringBuffer condition = new StringBuffer(getXmlExistsStart());
        String xpathTail = getXpathTail();
        String xpathMinusTail;
        String customCriteria = "";
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustFieldName() + " and ";
        }else{
            xpathMinusTail = getXpathMinusTail();
        }

        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append("fn:string(");
        condition.append(xpathTail);
        condition.append(")=\"");
        condition.append(comparison());
        condition.append("\"]");

        condition.append(getXmlExistsEnd());
        return condition.toString();
    }

    private String comparison() {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        // Only the first value is used. For example, notEqual with "true" and no NOT gives
        // "false".
        boolean rhsValue = Boolean.parseBoolean(prv.getValue().get(0));

        if (prv.getNot() ^ prv.getOperator().equals(LogicalOperator.NOTEQUAL)) {
            // exactly one negation (NOT or NOTEQUAL): compare against the inverted value
            return Boolean.toString(!rhsValue);
        } else {
            // no negation or both cancel out: compare against the value as given
            return Boolean.toString(rhsValue);
        }
    }

}

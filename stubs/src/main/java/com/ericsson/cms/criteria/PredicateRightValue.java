/*
 * Stand-in for the outside criteria library, which cannot be had: a predicate with the values
 * on its right-hand side. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

import java.util.List;

public class PredicateRightValue extends Predicate {
    private final List<String> value;

    public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldType,
            List<String> value, LogicalOperator operator, boolean not) {
        super(fieldLeft, fieldLeftSectionType, fieldType, operator, not);
        this.value = value;
    }

    public List<String> getValue() {
        return value;
    }
}

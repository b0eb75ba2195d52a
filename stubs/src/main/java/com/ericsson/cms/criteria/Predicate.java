/*
 * Stand-in for the outside criteria library, which cannot be had: one condition on a field (an
 * xpath within a section type) with an operator. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public class Predicate {
    private final String fieldLeft;
    private final String fieldLeftSectionType;
    private final FieldType fieldType;
    private final LogicalOperator operator;
    private final boolean not;
    private boolean ignoreCase;

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldType,
            LogicalOperator operator, boolean not) {
        this.fieldLeft = fieldLeft;
        this.fieldLeftSectionType = fieldLeftSectionType;
        this.fieldType = fieldType;
        this.operator = operator;
        this.not = not;
    }

    public String getFieldLeft() {
        return fieldLeft;
    }

    public String getFieldLeftSectionType() {
        return fieldLeftSectionType;
    }

    /**
     * True when the last step of the field xpath is the wildcard "*".
     */
    public boolean fieldLeftIsWildCard() {
        return fieldLeft != null && fieldLeft.substring(fieldLeft.lastIndexOf('/') + 1).equals("*");
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public boolean getNot() {
        return not;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    /**
     * The operator the search builders switch on.
     */
    public LogicalOperator getSearchComplientOperator() {
        return operator;
    }
}

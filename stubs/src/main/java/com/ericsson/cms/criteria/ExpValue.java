/*
 * Stand-in for the outside criteria library, which cannot be had: a leaf of a criteria tree that
 * holds one predicate. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public class ExpValue extends ExpNode {
    private final Predicate predicate;

    public ExpValue(Predicate predicate) {
        this.predicate = predicate;
    }

    public Predicate getPredicate() {
        return predicate;
    }
}

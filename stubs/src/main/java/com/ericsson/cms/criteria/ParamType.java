/*
 * Stand-in for the outside criteria library, which cannot be had: the kind of right-hand side an
 * operator takes. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public enum ParamType {
    NONE, VALUE, LIST, RANGE
}

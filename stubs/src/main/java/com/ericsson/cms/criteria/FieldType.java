/*
 * Stand-in for the outside criteria library, which cannot be had: what a predicate's field
 * belongs to. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public enum FieldType {
    ASSET
}

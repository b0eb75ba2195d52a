/*
 * Stand-in for the outside criteria library, which cannot be had: a node of a criteria tree,
 * either an ExpValue or an ExpList. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public abstract class ExpNode {
}

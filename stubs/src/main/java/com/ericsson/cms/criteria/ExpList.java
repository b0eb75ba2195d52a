/*
 * Stand-in for the outside criteria library, which cannot be had: an ordered list of criteria
 * nodes joined by one operator, AND unless set to OR. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

public class ExpList extends ExpNode {
    private final List<ExpNode> nodes = new ArrayList<ExpNode>();
    private String operator = "AND";

    public ExpList() {
    }

    public ExpList(String operator) {
        this.operator = operator;
    }

    public void addItem(ExpNode node) {
        nodes.add(node);
    }

    public List<ExpNode> getNodes() {
        return nodes;
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    public String getOperator() {
        return operator;
    }

    public String getSqlOperator() {
        return " " + operator + " ";
    }
}

/*
 * Holds a list of child FieldInfo conditions that form one node of a condition tree, with a flag,
 * true by default, recording whether the children are joined by conjunction. It writes no
 * condition text of its own: getCondition and getSelectProperties both return null.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.workflow.driver.search.SearchOperator;

import java.util.ArrayList;
import java.util.List;

public class NodeFieldInfo extends FieldInfo {
	/**
	 * Starts empty; constructors and setFields that take a list keep the caller's list object
	 * rather than a copy.
	 */
	private List<FieldInfo> fields = new ArrayList<FieldInfo>();
	@SuppressWarnings("unused")
	private boolean isChildrenConjunction = true;


	public NodeFieldInfo()
	{
		isConjunction = true;
	}
	
	@SuppressWarnings("unused")
	public NodeFieldInfo(boolean isChildrenConjunction) {
		this.isChildrenConjunction = isChildrenConjunction;
		isConjunction = true;

	}

	@SuppressWarnings("unused")
	public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields) {
		this.ttvxpath = ttvxpath;
		this.fields = fields;
		isConjunction = true;

	}

	@SuppressWarnings("unused")
	public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields,
						 SearchOperator operator) {
		this.ttvxpath = ttvxpath;
		this.fields = fields;
		isConjunction = true;
	}
	@SuppressWarnings("unused")
	public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields,
						 SearchOperator operator, boolean isConjunction) {
		this.ttvxpath = ttvxpath;
		this.fields = fields;
		this.isConjunction = isConjunction;
	}

	public List<FieldInfo> getFields() {
		return this.fields;
	}

	public void setFields(List<FieldInfo> fields) {
		this.fields = fields;
	}
	
	/**
	 * Appends to whichever list is held, so a list handed in through a constructor or setFields is
	 * modified too.
	 */
	public void addNode(FieldInfo fieldInfo) {
		this.fields.add(fieldInfo);
	}

	public boolean isChildrenConjunction() {
		return isChildrenConjunction;
	}

	public void setChildrenConjunction(boolean isChildrenConjunction) {
		this.isChildrenConjunction = isChildrenConjunction;
	}

	@Override
	public String getCondition(String alias) {
		return null;
	}


	@Override
	public String getSelectProperties() {
		return null;
	}

}

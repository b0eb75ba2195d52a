/*
 * Describes a variable that groups child variables and carries a flag for showing them collapsed;
 * TitleConf's xpath search descends into these children.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public class ComplexVariable extends Variable {
	
	private boolean showCollapsed = false;
	private List<Variable> children = new ArrayList<Variable>();
	
	static public final String WRAPPER_FIELD_XPATH = "";
	
	public ComplexVariable(TitleConf title) {
		super(title);
	}

	public List<Variable> getChildren() {
		return children;
	}

	public void setChildren(List<Variable> children) {
		// The caller's list is kept rather than copied, and null becomes an empty list, so
		// children is never null.
		this.children = children != null ? children : new ArrayList<Variable>();
	}

	public void addChild(Variable child){
		this.children.add(child);
	}
	
	public boolean isShowCollapsed() {
		return showCollapsed;
	}

	public void setShowCollapsed(boolean showCollapsed) {
		this.showCollapsed = showCollapsed;
	}
	
	/**
	 * A null xpath does not count as a wrapper, because only an exact match with the constant
	 * returns true.
	 */
	public boolean isArtificial() {
		//A ComplexVariable object with an empty xpath is used as a wrapper
		//for a set of variables.
		return WRAPPER_FIELD_XPATH.equals(getXPath());
	}

	public String toString() {
		String desc = super.toString();
		String delimiter = " | ";
		desc += delimiter + "Child Count: " + children.size();
		return desc;
	}
	
}

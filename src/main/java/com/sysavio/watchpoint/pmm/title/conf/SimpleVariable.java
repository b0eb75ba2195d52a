/*
 * Base for variables that hold a single typed value. The type parameter fixes the value type of
 * the option list, for example Long for IntegerVariable, and each subclass names its data type
 * through getDataType.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleVariable<ValueDataType> extends Variable {
	
	private boolean attribute;
	private List<VariableOption<ValueDataType>> options;
	/**
	 * Defaults to true; the other flags default to false.
	 */
	private boolean anyValueAllowed = true;
	private boolean isJobParameter;
	private boolean isJobRuleParameter;
	
	static public final String WRAPPED_FIELD_NAME = null;
	
	public SimpleVariable(TitleConf title) {
		super(title);
	}
	
	public abstract String getDataType();

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}
	
	/**
	 * Creates the list on first use and returns the live list, so callers add options by changing
	 * it directly.
	 */
	public List<VariableOption<ValueDataType>> getOptions(){
		if(options == null)
			options = new ArrayList<VariableOption<ValueDataType>>();
		return options;
	}
	
	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public void setAnyValueAllowed(boolean anyValueAllowed) {
		this.anyValueAllowed = anyValueAllowed;
	}

	public boolean isJobParameter() {
		return isJobParameter;
	}

	public void setJobParameter(boolean jobParameter) {
		this.isJobParameter = jobParameter;
	}

	public boolean isJobRuleParameter() {
		return isJobRuleParameter;
	}

	public void setJobRuleParameter(boolean jobRuleParameter) {
		this.isJobRuleParameter = jobRuleParameter;
	}

	/**
	 * Appends the subclass's data type to the base description and ends with a trailing delimiter.
	 */
	public String toString() {
		String desc = super.toString();
		String delimiter = " | ";
		String dataType = getDataType();
		desc += delimiter + "Data Type: " + dataType + delimiter;
		return desc;
	}
}

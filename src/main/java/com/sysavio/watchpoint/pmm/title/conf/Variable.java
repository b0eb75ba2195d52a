/*
 * Base class for a metadata variable that belongs to one TitleConf, fixed at construction. It
 * carries a name, a localizable display name, an xpath and a multi-value flag.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ResourceBundle;

public abstract class Variable {

	private TitleConf title;
	private String name;
	private String displayName;
	private String xpath;
	private boolean multiValue;
	
	public Variable(TitleConf title) {
		this.title = title;
	}
	
	public TitleConf getTitleConf() {
		return title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The stored display name is used as a key into the owning title's specification bundle. When
	 * there is no bundle or no matching key, the stored text is returned unchanged.
	 */
	public String getDisplayName() {
		ResourceBundle bundle = title.getSpecification().getBundle();
		
		if(bundle != null && bundle.containsKey(displayName))
			return bundle.getString(displayName);
		
		return displayName;	
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getXPath() {
		return xpath;
	}

	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	public boolean isMultiValue() {
		return multiValue;
	}

	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}
	
	public String toString(){
		String delimiter = " | ";
		return "Variable: " + delimiter
				+ "Asset Type: " + title.getName() + delimiter
				+ "Name: " + name + delimiter
				+ "Display Name: " + getDisplayName() + delimiter
				+ "XPath: " + getXPath();
	}
	
}

/*
 * Describes a variable holding String values, reporting the data type "string" and carrying a
 * long-format flag that defaults to false.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class StringVariable extends SimpleVariable<String> {
	
	public static final String STRING_DATA_TYPE = "string";
	
	private boolean longFormat;
	
	public StringVariable(TitleConf title) {
		super(title);
	}
	
	public String getDataType() {
		return STRING_DATA_TYPE;
	}

	public boolean isLongFormat() {
		return longFormat;
	}

	public void setLongFormat(boolean longFormat) {
		this.longFormat = longFormat;
	}

}

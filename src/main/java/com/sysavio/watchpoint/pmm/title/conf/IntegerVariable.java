/*
 * Describes a variable whose values are stored as Long, reporting its data type as "integer".
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class IntegerVariable extends SimpleVariable<Long> {
	
	public static final String INTEGER_DATA_TYPE = "integer";
	
	public IntegerVariable(TitleConf title) {
		super(title);
	}
	
	public String getDataType() {
		return INTEGER_DATA_TYPE;
	}

}

/*
 * Describes a variable holding Float values, reporting its data type as "float".
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class FloatVariable extends SimpleVariable<Float> {
	
	static public final String FLOAT_DATA_TYPE = "float";
	
	public FloatVariable(TitleConf title) {
		super(title);
	}
	
	public String getDataType() {
		return FLOAT_DATA_TYPE;
	}

}

/*
 * Describes a configuration variable with Boolean values, reporting its data type as "boolean".
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class BooleanVariable extends SimpleVariable<Boolean> {
	
	static public final String BOOLEAN_DATA_TYPE = "boolean";
	
	public BooleanVariable(TitleConf title) {
		super(title);
	}

	@Override
	public String getDataType() {
		return BOOLEAN_DATA_TYPE;
	}

}

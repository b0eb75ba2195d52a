/*
 * Describes a variable holding java.util.Date values, reporting its data type as "time".
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class TimeVariable extends SimpleVariable<Date> {
	
	static public final String TIME_DATA_TYPE = "time";
	
	public TimeVariable(TitleConf title) {
		super(title);
	}
	
	@Override
	public String getDataType() {
		return TIME_DATA_TYPE;
	}

}

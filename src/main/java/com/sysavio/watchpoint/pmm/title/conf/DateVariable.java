/*
 * Describes a variable holding java.util.Date values, reporting its data type as "date".
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class DateVariable extends SimpleVariable<Date> {
	
	static public final String DATE_DATA_TYPE = "date";
	
	public DateVariable(TitleConf title) {
		super(title);
	}

	@Override
	public String getDataType() {
		return DATE_DATA_TYPE;
	}

}

/*
 * Supplies a list of typed options for a variable's values.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

public interface IVariableOptionProvider<DataType> {
	
	public List<VariableOption<DataType>> getOptions();
	
}

/*
 * Sets up the inherited rule manager base with the CL1_1 spec identifier.
 */
package com.sysavio.metadatamanager.specimpl.cl1_1;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

/**
 * The Class CL1_1RuleManager.
 */
public class CL1_1RuleManager extends RuleManagerBase  {

	public CL1_1RuleManager() {
		super();
		// Assigned after super(), so it replaces any value the base constructor gave spec.
		spec = "CL1_1";
	}
}

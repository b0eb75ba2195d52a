package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

/**
 * Rule manager for the TTV metadata specification.
 */
public class TTVRuleManager extends RuleManagerBase {

	public TTVRuleManager() {
		// Names the specification this rule manager serves. The base class reads it from this
		// field.
		spec = "TTV";
	}
}

/*
 * Binds the shared rule-management behaviour of RuleManagerBase to the MSTV spec.
 */
package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

public class MSTVRuleManager extends RuleManagerBase {
    
    public MSTVRuleManager() {
        this.spec = "MSTV";
    }
}

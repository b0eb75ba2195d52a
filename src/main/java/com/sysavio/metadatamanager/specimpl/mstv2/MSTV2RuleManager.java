/*
 * Rule manager that reuses base behavior and is labelled with the MSTV2 spec.
 */
package com.sysavio.metadatamanager.specimpl.mstv2;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

public class MSTV2RuleManager extends RuleManagerBase {

    public MSTV2RuleManager()
    {
        super();

        // Assigned after super(), so it replaces any value the base constructor set.
        spec = "MSTV2";
    }
}

/*
 * Builds a time value from rule type parameters, their values and a start date.
 */
package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;

import java.util.Date;
import java.util.List;

public interface ITimeRepresentation {

    /**
     * Returned as Object, so callers must know the concrete type.
     */
    public Object getTime(List<RuleTypeParameter> ruleParams, List<RuleParameter> params, Date startDate);
    
}

/*
 * Callback run when a job fires, given its parameters and fire date.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import java.util.Date;
import java.util.Map;

public interface IJobCallback {

    void executeJob(Map<String,Object> params, Date fireDate);

}

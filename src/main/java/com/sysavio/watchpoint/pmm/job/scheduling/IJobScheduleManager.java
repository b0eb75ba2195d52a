/*
 * Service that adds, updates and deletes the schedules belonging to a Job.
 */
package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.workflow.core.service.Service;

public interface IJobScheduleManager extends Service {

    public void addSchedule(Job job);
    
    public void updateSchedule(Job job);

    public void deleteSchedules(Job job);

}

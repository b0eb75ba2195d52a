package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.monitor.IScheduleMonitor;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Interface for the Schedule notification service.
 *
 */
public interface IScheduleNotifier extends Service {
		
	/**
	 * Gets notification for the specified schedule
	 * 
	 * @param schedule
	 * @return notification for this schedule or null.
	 */
	public Notification getNotification(Schedule schedule);
	
	/**
	 * Gets all active notifications
	 * 
	 * @return notifications
	 */
	public Collection<Notification> getCurrentNotifications();

	/**
	 * Gets stats about schedule
	 */
	public IScheduleMonitor getScheduleStatistics();
}

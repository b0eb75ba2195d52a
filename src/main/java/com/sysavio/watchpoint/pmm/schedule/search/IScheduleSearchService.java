package com.sysavio.watchpoint.pmm.schedule.search;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListSearchService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.Date;

/**
 * Support for searching schedules in Planner and various other Pitch Schedule Pages.
 *
 */
public interface IScheduleSearchService extends IAssetListSearchService<Schedule> {

    /**
     * Gets planners whose start date lies in the specified range.
     *
     * @param partnerId The partner id to retrieve planners for. Optional: may be null
     * @param startDate The earliest start date to search for.
     * @param endDate   The latest start date to search for
     * @return
     */
    public Collection<Planner> getPlannersByDateRange(Long partnerId, Date startDate, Date endDate);

    /**
     * Single date property. Returns Schedules for the specified date.
     *
     * @param partnerId
     * @param date
     * @return
     */
    public Collection<Planner> getPlannersByDate(Long partnerId, Date date);

    /**
     * partnerId is a boxed Long, so it can be null. getPlannersByDateRange documents null as
     * meaning no partner filter.
     */
    public Collection<DistributionSchedule> getPitchSchedulesByDateRange(Long partnerId, Date start, Date end);

    /**
     * Matches a single pitch date. A call with only two arguments binds to this method, not to the
     * varargs overload, because Java prefers the fixed-arity form.
     */
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long partnerId, Date pitchDate);

    /**
     * Gets the schedule that occurs immediately before this
     *
     * @param schedule
     * @return
     */
    public <T extends Schedule> T getPreviousSchedule(T schedule);

    /**
     * Gets a list of Schedules that occur before this one.
     *
     * @param schedule
     * @param maxCount max number of schedules
     * @return schedules that occur before this one
     */
    public <T extends Schedule> Collection<T> getPreviousSchedules(T schedule, int maxCount);

    /**
     * Gets the pitch schedules for a particular date, but only for certain statuses.
     * @param partnerId
     * @param date
     * @param statuses
     * @return collection of DistributionSchedules
     */
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long partnerId,
                                                                         Date date,
                                                                         ScheduleStatus... statuses);

    /**
     * The boxed Long return type lets a title with no upcoming planner yield null instead of a
     * Planner.
     */
    public Long findEarliestUpcomingPlannerId(Title title);
    
    /**
     * This returns a boxed id in the same way as findEarliestUpcomingPlannerId, so callers must
     * handle null.
     */
    public Long findPastPlannerId(Title title);
}

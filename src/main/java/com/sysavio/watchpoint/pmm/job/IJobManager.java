/*
 * Declares job management: create, fetch, update and delete a Job by numeric ID, list or delete
 * the jobs of a partner, and look up rule types.
 */
package com.sysavio.watchpoint.pmm.job;

import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.RuleType;

import java.util.List;

public interface IJobManager {

    public void createJob(Job job);

    public Job getJob(long ID);

    public void updateJob(Job job);

    public void deleteJob(long ID);

    /**
     * Overloaded by a String partner list variant; passing a long selects this single-partner
     * version.
     */
    public List<Job> getAllJobs(long partner);
    
    /**
     * Gets all jobs for a partner list.
     * @param partnerList 
     * @return  list of jobs.
     */
    public List<Job> getAllJobs(String partnerList);

    public void deleteAllJobs(long partnerId);

    public List<RuleType> getAllRuleTypes();

    public RuleType getRuleType(String typeName);

    public List<RuleType> getRuleTypes(boolean bForSchedule);
}

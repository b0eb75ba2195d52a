/*
 * Hibernate data access for Job entities keyed by Long, adding a query that runs a caller-built
 * Criteria.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.DataAccessInterface;
import com.sysavio.watchpoint.pmm.entities.Job;

import java.util.List;

import org.hibernate.Criteria;

public interface IJobHDAO extends DataAccessInterface<Job, Long> {

    List<Job> findByCriteria(Criteria criteria);

}

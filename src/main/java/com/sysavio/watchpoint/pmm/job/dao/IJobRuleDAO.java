/*
 * Data access for Rule entities keyed by Long, extended with a lookup driven by the workflow
 * SearchCriteria type.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.DataAccessInterface;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

public interface IJobRuleDAO extends DataAccessInterface<Rule, Long> {

    List<Rule> findBySearchCriteria(SearchCriteria searchCriteria);
}

/*
 * Data access for RuleType entities keyed by Long, queried either through SearchCriteria or
 * through a caller-built Hibernate Criteria.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.DataAccessInterface;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.hibernate.Criteria;

public interface IJobRuleTypeDAO extends DataAccessInterface<RuleType, Long> {

    List<RuleType> findBySearchCriteria(SearchCriteria searchCriteria);
    
    /**
     * Returns a single RuleType rather than a list.
     */
    RuleType findUniqueByCriteria(Criteria criteria);
    
    List<RuleType> findByCriteria(Criteria criteria);

}

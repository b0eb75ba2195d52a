/*
 * Stores and reads RuleSet entities through a Spring HibernateTemplate, which setTemplate must
 * inject before any other call because every method reaches the database through getTemplate. Rule
 * sets are grouped by a spec value: lists and name lookups filter on it, while id lookups ignore
 * it. Missing rule sets raise SearchException, and save failures are rethrown as
 * MetadataException.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.RuleSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class RuleManagerDAOImpl implements RuleManagerDAO {

	private HibernateTemplate template;
	private static final Logger logger = Logger.getLogger(RuleManagerDAOImpl.class);

	public HibernateTemplate getTemplate() {
		return template;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	/**
	 * Deletes through a new RuleSet that carries only the id. Existence is not checked here.
	 */
	public void deleteRuleSet(long id) throws SearchException {
		getTemplate().delete(new RuleSet(id));
	}

	@SuppressWarnings("unchecked")
	public List<String> getAllRuleSetNames(String spec) throws MetadataException {
		// Names keep the order that findByCriteria returns them in, and a spec with no rule sets
		// gives an empty list rather than null.
		List<String> result = new ArrayList<String>();
		DetachedCriteria criteria = DetachedCriteria.forClass(RuleSet.class);
		criteria.add(Restrictions.eq("spec", spec));
		List<RuleSet> rsList = (List<RuleSet>) getTemplate().findByCriteria(criteria);
        for (RuleSet rs : rsList) {
        	result.add(rs.getName());
        }
        return result;
	}

	public RuleSet getRuleSet(long id) throws SearchException {
		// get returns null for an unknown id instead of throwing, so the check below turns that
		// case into a SearchException.
		RuleSet rs = (RuleSet)getTemplate().get(RuleSet.class, id);
		if (rs == null) {
			throw new SearchException("Could not get rule set with id: " + id);
		}
		return rs;
	}

	@SuppressWarnings("unchecked")
	public RuleSet lookupRuleSet(String name, String spec) throws SearchException {
		DetachedCriteria criteria = DetachedCriteria.forClass(RuleSet.class);
		criteria.add(Restrictions.eq("spec", spec));
		criteria.add(Restrictions.eq("name", name));
		List<RuleSet> rsList = (List<RuleSet>) getTemplate().findByCriteria(criteria);
        // When several rule sets share a name and spec, the first one returned is used.
        if (rsList != null && rsList.isEmpty() == false) {
        	return rsList.get(0);
        }
        // The message names only the rule set name, not the spec that was also searched.
        throw new SearchException("Could not get rule set with name: " + name);
	}

	public RuleSet saveRuleSet(RuleSet ruleSet) throws MetadataException {
		try {
			// saveOrUpdate inserts or updates depending on the entity's state. The same instance
			// passed in is returned.
			getTemplate().saveOrUpdate(ruleSet);
			return ruleSet;
		}
		catch (DataAccessException e) {
			// The original Spring exception is kept as the cause.
			throw new MetadataException(e.getMessage(), e);
		}
	}

}

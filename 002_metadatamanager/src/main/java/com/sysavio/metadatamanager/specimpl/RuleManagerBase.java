package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Rule;
import com.sysavio.metadatamanager.model.RuleSet;
import com.sysavio.metadatamanager.spec.IRuleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RuleManagerBase implements IRuleManager {

	/**
	 * This will usually be a name of a spec, but it could be
	 * anything that identifies this spec handler.
	 */
	protected String spec;

	/**
	 * Data Access Object for persisting the main rule set and related entities.
	 */
	private RuleManagerDAO ruleManagerDAO;

	/**
	 * Default rule set. This may be externally attached by dependency
	 * injection.
	 * 
	 * Assets are mapped using XPath.
	 */
	private Map<String, Boolean> defaultRuleSet;

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public RuleManagerDAO getRuleManagerDAO() {
		return ruleManagerDAO;
	}

	public void setRuleManagerDAO(RuleManagerDAO ruleManagerDAO) {
		this.ruleManagerDAO = ruleManagerDAO;
	}

	public Map<String, Boolean> getDefaultRuleSet() {
		return defaultRuleSet;
	}

	public void setDefaultRuleSet(Map<String, Boolean> defaultRuleSet) {
		this.defaultRuleSet = defaultRuleSet;
	}

	@Override
	public Map<String, Boolean> saveRuleSet(String nameOfRuleSet,
			Map<String, Boolean> ruleSet) throws MetadataException {

		// Figure out if the rule set we're saving was previously saved
		RuleSet savedRuleSet = null;
		// Any lookup failure is swallowed and treated as "not saved before", so a new rule set is
		// built.
		try {
			savedRuleSet = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec);
		} catch (Exception e) {
		}
		
		RuleSet rs = new RuleSet();
		if (savedRuleSet != null) {
			// The stored id is carried over so the save applies to the existing rule set rather
			// than a second one with the same name.
			rs = new RuleSet(savedRuleSet.getId());
		}

		// Transfer the elements from the ruleSet map into the rule set class
		// that we need.
		rs.setName(nameOfRuleSet);
		rs.setSpec(spec);
		// Rules are built only from the given map; the saved set's old rules are not copied in.
		for (Map.Entry<String, Boolean> entry : ruleSet.entrySet()) {
			Rule r = new Rule();
			r.setXpath(entry.getKey());
			r.setIsRequired(entry.getValue());
			rs.addRule(r);
		}

		// Save the rule set as new or update as needed.
		try {
			ruleManagerDAO.saveRuleSet(rs);
		} catch (MetadataException e) {
			// Only the message is rethrown; the original cause and stack trace are dropped.
			throw new MetadataException(e.getMessage());
		}
		// The input map is returned as given.
		return ruleSet;
	}

	@Override
	public Map<String, Boolean> getRuleSet(String nameOfRuleSet) {
		
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		try {
			Set<Rule> rules = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec).getRules();
			for (Rule rule : rules) {
				map.put(rule.getXpath(), rule.getIsRequired());
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		// On SearchException this returns an empty map rather than null.
		return map;
	}

	@Override
	public Map<String, Boolean> getRuleSet() {
		// Returns the injected default set, which is null if it was never set.
		return defaultRuleSet;
	}

	@Override
	public List<String> getAllRuleSets() {
		
		try {
			return ruleManagerDAO.getAllRuleSetNames(spec);
		} catch (MetadataException e) {
			e.printStackTrace();
		}
		// On failure this returns null, unlike getRuleSet(String), which returns an empty map.
		return null;
	}

	@Override
	public void deleteRuleSet(String nameOfRuleSet) {

		try {
			long id = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec).getId();
			ruleManagerDAO.deleteRuleSet(id);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}

}

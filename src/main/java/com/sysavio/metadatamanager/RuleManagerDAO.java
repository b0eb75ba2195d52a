/*
 * Declares storage operations for rule sets: saving, fetching or deleting by numeric id, listing
 * names for a type, and looking one up by type and category.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.RuleSet;

import java.util.List;

public interface RuleManagerDAO {

	public RuleSet saveRuleSet(RuleSet ruleset) throws MetadataException;
	
	public RuleSet getRuleSet(long ruleSetId) throws SearchException;
	
	public List<String> getAllRuleSetNames(String type) throws MetadataException;
	
	public RuleSet lookupRuleSet(String type, String category) throws SearchException;
	
	public void deleteRuleSet(long ruleSetId) throws SearchException;

}

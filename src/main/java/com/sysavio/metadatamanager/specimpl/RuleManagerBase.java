/*
 * Stores named rule sets, each a map from XPath to a required flag, through the injected DAO,
 * scoped to the spec value set on this manager; a separately injected map serves as the default
 * set. Lookup failures are swallowed rather than raised: a missing named set reads as an empty
 * map, a failed name listing returns null, and a failed delete does nothing. The spec and the DAO
 * must both be set before any rule set call.
 */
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

public abstract class RuleManagerBase implements IRuleManager{
    
    protected String spec;
    private RuleManagerDAO ruleManagerDAO;
    /**
     * The no-argument getRuleSet returns this map as is, and it is never written to the DAO.
     */
    private Map<String, Boolean> defaultRuleSet;
    
    /**
     * @return the spec
     */
    public String getSpec() {
        return spec;
    }

    /**
     * @param spec the spec to set
     */
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * @return the ruleManagerDAO
     */
    public RuleManagerDAO getRuleManagerDAO() {
        return ruleManagerDAO;
    }

    /**
     * @param ruleManagerDAO the ruleManagerDAO to set
     */
    public void setRuleManagerDAO(RuleManagerDAO ruleManagerDAO) {
        this.ruleManagerDAO = ruleManagerDAO;
    }

    /**
     * @return the defaultRuleSet
     */
    public Map<String, Boolean> getDefaultRuleSet() {
        return defaultRuleSet;
    }

    /**
     * @param defaultRuleSet the defaultRuleSet to set
     */
    public void setDefaultRuleSet(Map<String, Boolean> defaultRuleSet) {
        this.defaultRuleSet = defaultRuleSet;
    }

    public Map<String, Boolean> saveRuleSet(String nameOfRuleSet, Map<String, Boolean> ruleSet) throws MetadataException {
        RuleSet savedRuleSet = null;
        try{
            // Any failure here, not only a missing set, is treated as having no saved set, so a
            // new record is built.
            savedRuleSet = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec);
        }catch(Exception e){
            //ignore. 
        }
        RuleSet rs = new RuleSet();
        if( savedRuleSet != null ){
            // When a set with this name already exists, the new object carries its id so the save
            // refers to that record.
            rs = new RuleSet(savedRuleSet.getId());
        }
        rs.setName(nameOfRuleSet);
        rs.setSpec(spec);
        // Each entry becomes one Rule, with the key as its XPath and the value as its required
        // flag.
        for(Map.Entry<String, Boolean> entry: ruleSet.entrySet() ){
            Rule r = new Rule();
            r.setXpath(entry.getKey());
            r.setIsRequired(entry.getValue());
            rs.addRule(r);
        }
        try {
            ruleManagerDAO.saveRuleSet(rs);
        } catch (MetadataException e) {
            // Only the message is carried into the new exception.
            throw new MetadataException(e.getMessage());
        }
        // The caller's map is returned unchanged; it is not a reread of what was stored.
        return ruleSet;
        
    }

    /**
     * Note: This method will not throw an exception. Instead it will return an empty HashMap
     * if the rule set is not found.
     */
    public Map<String, Boolean> getRuleSet(String nameOfRuleSet) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        Set<Rule> rules;
        try {
            rules = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec).getRules();
            for( Rule rule: rules){
                map.put(rule.getXpath(), rule.getIsRequired());
            }
        } catch (SearchException e) {
            //ignore. Return empty map.
        }
        return map;
    }

    public Map<String, Boolean> getRuleSet() {
        return defaultRuleSet;
    }
    
    public List<String> getAllRuleSets(){
        List<String> l = null;
        try{
            // The list stays null, not empty, when the DAO throws MetadataException.
            l =  ruleManagerDAO.getAllRuleSetNames(spec);
        }catch (MetadataException e) {
            // ignore - return null;
        }
        return l;
    }

    @Override
    public void deleteRuleSet(String nameOfRuleSet) {
        try{
            // A SearchException from either the lookup or the delete ends the call silently.
            long id = ruleManagerDAO.lookupRuleSet(nameOfRuleSet, spec).getId();
            ruleManagerDAO.deleteRuleSet(id);            
        }catch( SearchException e ){
            // do not throw exception - just return. 
        }
    }

}

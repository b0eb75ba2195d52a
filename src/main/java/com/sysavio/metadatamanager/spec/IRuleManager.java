/*
 * Declares storage for named rule sets, each a map from String keys to Boolean values, with save,
 * lookup, listing and deletion.
 */
package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.util.List;
import java.util.Map;

public interface IRuleManager
{
    public Map<String, Boolean> saveRuleSet( String ruleSetName, Map<String, Boolean> rules )
            throws MetadataException;

    public Map<String, Boolean> getRuleSet( String name );

    public Map<String, Boolean> getRuleSet();

    public List<String> getAllRuleSets();

    public void deleteRuleSet( String ruleSetName );
}

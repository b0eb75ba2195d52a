package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ValidatorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is responsible to generate Asset-key mappings.
 * 
 * <p/>
 * Specification is using xpath like "/SpecialID/ShowNumber" to define its
 * identifier path, However, asset key table is using JSON string which has its own paths.
 * This class is used to build a key-field mapping table for convenient lookup.
 * 
 * <p/>
 * This class is used by AssetKeyHandler.
 * 
 *
 */
public class AssetKeyManager {
    
    /**
     * Filled once, when the first instance is built. Handlers registered after that are not
     * reflected.
     */
    private static Map<String, String> indexedFieldMapping = new HashMap<String, String>();
    private static AssetKeyManager idManager = null;
    private static final Logger logger = Logger.getLogger(AssetKeyManager.class);
    
    /**
     * The mapping is built on the first call; later calls return the same instance.
     */
    public static AssetKeyManager getInstance() {
        if (idManager == null) {
            idManager = new AssetKeyManager();
        }
        return idManager;
    }
    
    private AssetKeyManager() {
        buildInitialIndexedFieldMappings();
        logger.info("Spec Key Mapping:"+indexedFieldMapping.toString());
    }
    
    /**
     * build initial mappings between asset fields and asset_key table
     */
    private void buildInitialIndexedFieldMappings() {
        Collection<ISpecHandler> specs = getSpecificationHandlersForValidation();
        Set<String> key_xpaths = new HashSet<String>();
        for (ISpecHandler spec : specs) {
            spec.getSpecName();
            IdentifierBase id = spec.getIdentifier();
            Map<String, String> specIdFieldMappings = id.getTTVPaths();
            getAllKeyXpaths(specIdFieldMappings, key_xpaths);
        }
        // An xpath used by several specs is collected once, so it maps to a single indexed JSON
        // path.
        for (String xpath : key_xpaths) {
            String indexedJsonFieldName = PgQueryBuilder.getJsonPath(xpath);
            indexedFieldMapping.put(xpath, indexedJsonFieldName);
        }
    }

    /**
     * collect the TTV xpaths of the given identifier mappings.
     * @param specIdFieldMappings
     * @param string_fields
     */
    private void getAllKeyXpaths(Map<String, String> specIdFieldMappings,
            Set<String> string_fields) {
        Set<String> spec_keys = specIdFieldMappings.keySet();
        for (String spec_key : spec_keys) {
            String xpath = specIdFieldMappings.get(spec_key);
            string_fields.add(xpath);
        }
    }

    private Collection<ISpecHandler> getSpecificationHandlersForValidation() {
        ValidatorHelper helper = ValidatorHelper.getInstance();
        return helper.getSpecificationHandlersForValidation();
    }

    /**
     * Returns null for an xpath that is not a TTV path of any validation handler's identifier.
     */
    public String getIndexedFieldName(String xpath) {
        return indexedFieldMapping.get(xpath);
    }
    
    /**
     * This is the map's live key set, not a copy, so removing from it also removes mappings.
     */
    public Set<String> getAllSpecIdXpaths(){
        return indexedFieldMapping.keySet();
    }
    
    /**
     * This method compares a list of existing indexed field xpaths to a list of xpaths defined
     * in the metadata identifiers provided by metadata plugins.
     * This method logs a list of indexes which need to be updated.
     * 
     * @param curIndexedXpaths - xpaths currently indexed by the system.
     * @return inSync - whether identifiers from the metadata plugins are in sync with the system indexes
     */
    public boolean checkForOutOfSyncIndexedFields(Set<String> curIndexedXpaths){
        // The result is true only when both differences are empty. An empty curIndexedXpaths
        // therefore gives false whenever any spec xpath exists.
        boolean inSync = false;
        Set<String> xpaths = AssetKeyManager.getInstance().getAllSpecIdXpaths();
        List<String> removedIndexList = new ArrayList<String>();
        List<String> newIndexList = new ArrayList<String>();
        Iterator<String> iterator1 = curIndexedXpaths.iterator();
        // To find out which current index existed, but not used by plugins
        while(iterator1.hasNext()){
            String curIndexedXpath = iterator1.next();
            if(!xpaths.contains(curIndexedXpath)){
                removedIndexList.add(curIndexedXpath);
            }
        }
        Iterator<String> iterator2 = xpaths.iterator();
        // To find indexes needed for any identifiers from other plugins.
        while(iterator2.hasNext()){
            String xpath = iterator2.next();
            if(!curIndexedXpaths.contains(xpath)){
                newIndexList.add(xpath);
            }
        }
        logger.info("Old indexes (invalid):" + removedIndexList.toString());
        logger.info("New indexes (missing):" + newIndexList.toString());
        
        if(removedIndexList.isEmpty() && newIndexList.isEmpty()){
            inSync = true;
            logger.info("All indexes match identifiers from all metadata plugins.");
        }
        
        return inSync;
    }

}

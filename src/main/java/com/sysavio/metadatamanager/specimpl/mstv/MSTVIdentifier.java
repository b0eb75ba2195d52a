package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.util.MappingFileParser;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identifier of an asset in a spec whose keys are listed in the spec's mapping resource, as
 * lines "specKey,ttvXPath". It holds a value for every key, null until set.
 */
public class MSTVIdentifier extends IdentifierBase {

    private static final long serialVersionUID = 1L;

    private Map<String, String> specIdentifiers;

    @Override
    public Map<String, String> getTTVPaths() {
        return new LinkedHashMap<String, String>(MappingFileParser.readFieldMapping(getMappingResourceUrl()));
    }

    @Override
    public Map<String, String> getSpecIdentifiers() {
        if (specIdentifiers == null) {
            specIdentifiers = new LinkedHashMap<String, String>();
            for (String key : getTTVPaths().keySet()) {
                specIdentifiers.put(key, null);
            }
        }
        return specIdentifiers;
    }

    /**
     * Takes the values of the known keys; the others are ignored.
     */
    @Override
    public void setSpecIdentifiers(Map<String, String> identifiers) {
        Map<String, String> values = getSpecIdentifiers();
        for (String key : values.keySet()) {
            values.put(key, identifiers.get(key));
        }
    }

    /**
     * Valid when every key has a value.
     */
    @Override
    public boolean isValidIdentifier() {
        for (String value : getSpecIdentifiers().values()) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return !getSpecIdentifiers().isEmpty();
    }
}

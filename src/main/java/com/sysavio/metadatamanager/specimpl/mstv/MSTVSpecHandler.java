/*
 * Handles the MSTV metadata spec on top of the single-title handler, with assetPackages as root
 * element. Each method builds a fresh MSTVIdentifier, giving it the handler's mapping resource
 * URL, and uses its map of identifier names to XPaths as the set of ID fields.
 * prepareSearchPathById turns supplied fields into criteria keyed by XPath. extractId reads the
 * same XPaths from an asset into values keyed by identifier name. getIdentifier returns an
 * identifier with no values, only the search service and mapping URL set.
 */
package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MSTVSpecHandler extends SingleTitleSpecHandler {
    private static final String MSTV_ROOTELEMENT_NAME = "assetPackages";
    
    public MSTVSpecHandler() {
        this.alias = "MSTV";
        this.rootElementName = MSTV_ROOTELEMENT_NAME;
    }

	@Override
	public SearchCriteria prepareSearchPathById(List<Field> fields) {
		SearchCriteria criteria = new SearchCriteria();
		MSTVIdentifier mstvId = new MSTVIdentifier();
		mstvId.setMappingResourceUrl(this.getMappingResourceUrl());
		Map<String, String> idPaths = mstvId.getTTVPaths();
		for(Iterator<Entry<String, String>> pathIter = idPaths.entrySet().iterator(); pathIter.hasNext();) {
			Entry<String, String> entry = pathIter.next();
			for(Field f : fields) {
				// Criteria are keyed by XPath rather than identifier name; fields on no ID path
				// are ignored, and a path with no matching field adds nothing.
				if(f.getTtvXPath().equals(entry.getValue())) {
					criteria.put(entry.getValue(), f.getValue());
				}
			}
		}
		return criteria;
	}

    @Override
    public IIdentifier extractId(Asset asset) {
        MSTVIdentifier id = new MSTVIdentifier();
        id.setMappingResourceUrl(getMappingResourceUrl());
        id.setSearchService(getSearchService());
        Map<String, String> idValues = new HashMap<>();
        Map<String, String> idXPaths = id.getTTVPaths();
        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Only the first field at each path is used; paths absent from the asset are skipped,
            // so the identifier can hold fewer values than there are paths.
            Field f = asset.getFirstField(entry.getValue());
            if (f != null) {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }
    
	@Override
	public IdentifierBase getIdentifier() {
		final MSTVIdentifier identifier = new MSTVIdentifier();
		identifier.setSearchService(searchService);
		identifier.setMappingResourceUrl(mappingResourceUrl);
		return identifier;
	}
}

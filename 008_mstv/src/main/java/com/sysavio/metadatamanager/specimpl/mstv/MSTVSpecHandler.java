package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MSTVSpecHandler extends SingleTitleSpecHandler {
    private static final String MSTV_ROOTELEMENT_NAME = "assetPackages";
    
    public MSTVSpecHandler() {
        this.alias = "MSTV";
        this.rootElementName = MSTV_ROOTELEMENT_NAME;
    }

    @Override
    public IIdentifier extractId(Asset asset) {
        MSTVIdentifier id = new MSTVIdentifier();
        id.setMappingResourceUrl(getMappingResourceUrl());
        id.setSearchService(getSearchService());
        Map<String, String> idValues = new HashMap<>();
        // Keys name identifier parts; values are field paths looked up in the asset.
        Map<String, String> idXPaths = id.getTTVPaths();
        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Only the first field at each path counts. Paths with no field are left out of the
            // map rather than stored as null, so the identifier may hold fewer keys than
            // getTTVPaths.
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
		// Same setup as extractId, but no spec identifier values are set.
		final MSTVIdentifier identifier = new MSTVIdentifier();
		identifier.setSearchService(searchService);
		identifier.setMappingResourceUrl(mappingResourceUrl);
		return identifier;
	}
}

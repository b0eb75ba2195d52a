/*
 * Specialises SingleTitleSpecHandler for the CL1_1 alias with root element ADI, producing
 * CL1_1_Identifier objects. Each method creates a fresh identifier and gives it the mapping
 * resource URL before asking for its map of keys to TTV XPaths. extractId reads the first asset
 * field at each path. prepareSearchPathById instead matches those paths against a supplied field
 * list.
 */
package com.sysavio.metadatamanager.specimpl.cl1_1;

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

public class CL1_1SpecHandler extends SingleTitleSpecHandler {


	public CL1_1SpecHandler() {
		this.alias = "CL1_1";
		this.rootElementName = "ADI";
	}
	
	@Override
	public IIdentifier extractId(Asset asset) {

		CL1_1_Identifier id = new CL1_1_Identifier();
		id.setSearchService(getSearchService());
		id.setMappingResourceUrl(getMappingResourceUrl());
		
		Map<String, String> idXPaths = id.getTTVPaths();
		Map<String, String> idValues = new HashMap<String, String>();
		
		for(Iterator<Entry<String, String>> iter = idXPaths.entrySet().iterator(); iter.hasNext();) {
			Entry<String, String> entry = iter.next();
			Field f = asset.getFirstField(entry.getValue());
			// Paths with no field on the asset are skipped, so two paths with one present field
			// yield a one-entry map.
			if(f != null) idValues.put(entry.getKey(), f.getValue());
		}

		id.setSpecIdentifiers(idValues);
		
		return id;
	}

	@Override
	protected SearchCriteria prepareSearchPathById(List<Field> fields) {
		SearchCriteria criteria = new SearchCriteria();
		// Only the mapping URL is set here; this identifier is used just for its path map.
		CL1_1_Identifier cl1_1Id = new CL1_1_Identifier();
		cl1_1Id.setMappingResourceUrl(this.getMappingResourceUrl());
		Map<String, String> idPaths = cl1_1Id.getTTVPaths();
		for(Iterator<Entry<String, String>> pathIter = idPaths.entrySet().iterator(); pathIter.hasNext();) {
			Entry<String, String> entry = pathIter.next();
			for(Field f : fields) {
				// Criteria are keyed by the XPath, not the map key. When several fields share a
				// path, put is called once per match with the same key.
				if(f.getTtvXPath().equals(entry.getValue())) {
					criteria.put(entry.getValue(), f.getValue());
				}
			}
		}
		return criteria;
	}


	@Override
	public IdentifierBase getIdentifier() {
		// Configured like extractId's identifier but carries no identifier values.
		CL1_1_Identifier identifier = new CL1_1_Identifier();
		identifier.setSearchService(searchService);
		identifier.setMappingResourceUrl(mappingResourceUrl);
		return identifier;
	}
}

package com.sysavio.metadatamanager.specimpl.mstv;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 
 * Spec handler for the MSTV spec.
 */
public class MSTVSpecHandler extends SingleTitleSpecHandler {

	
	/**
	 * Single-title handler for the MSTV spec.
	 */
	public MSTVSpecHandler() {
		this.spec = Spec.MSTV;
	}

	@Override
	public SearchCriteria prepareSearchPathById(List<Field> fields) {
		// Criteria are keyed by TTV XPath, not identifier name. An empty field list gives empty
		// criteria.
		SearchCriteria criteria = new SearchCriteria();
		MSTVIdentifier mstvId = new MSTVIdentifier();
		mstvId.setMappingResource(this.getMappingResource());
		Map<String, String> idPaths = mstvId.getTTVPaths();
		for(Iterator<Entry<String, String>> pathIter = idPaths.entrySet().iterator(); pathIter.hasNext();) {
			Entry<String, String> entry = pathIter.next();
			for(Field f : fields) {
				// Each matching field is put under the same path, so repeated paths are all passed
				// in turn.
				if(f.getTtvXPath().equals(entry.getValue())) {
					criteria.put(entry.getValue(), f.getValue());
				}
			}
		}
		return criteria;
	}
	
	@Override
	protected IIdentifier extractId(Asset asset) {
		
		MSTVIdentifier id = new MSTVIdentifier();
		// The mapping resource supplies getTTVPaths, so it is set before that call.
		id.setMappingResource(this.getMappingResource());
		id.setSearchService(this.getSearchService());
		
		Map<String, String> idValues = new HashMap<String, String>();
		// Map from identifier name to TTV XPath.
		Map<String, String> idXPaths = id.getTTVPaths();
		for(Iterator<Entry<String, String>> iter = idXPaths.entrySet().iterator(); iter.hasNext();) {
			Entry<String, String> entry = iter.next();
			// Only the first field at each path is used. Missing paths are skipped, so the
			// identifier may carry fewer values than paths.
			Field f = asset.getFirstField(entry.getValue());
			if(f != null) idValues.put(entry.getKey(), f.getValue());
		}

		id.setSpecIdentifiers(idValues);
		
		return id;
	}

}

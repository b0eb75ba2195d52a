/*
 * Turns search criteria maps into lists of asset predicates: each map entry becomes one EQUAL
 * predicate with a single value, and the overloads differ only in the asset path they attach.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFieldBuilder {

	public ExpList getAssetSearchFields(SearchCriteria criteria, boolean queryRoot) {
		ExpList result = new ExpList();

		Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();			
			List<String> values = new ArrayList<String>();
			values.add(entry.getValue());
			
			PredicateRightValue prv;
			
			// With queryRoot the path is the ROOT_TYPE key, "PACKAGE"; otherwise "//" is used. An
			// empty map gives an empty list, and items follow the map's iteration order.
			if (queryRoot){
				prv = new PredicateRightValue(entry.getKey(),
						AssetSearchKey.ROOT_TYPE.toString(), FieldType.ASSET, values,
						LogicalOperator.EQUAL, false);
			}
			else{
				prv = new PredicateRightValue(entry.getKey(),
						"//", FieldType.ASSET, values,
						LogicalOperator.EQUAL, false);
			}
			
			result.addItem(new ExpValue(prv));					
		}

		return result;
	}
	
	

	public ExpList getAssetSearchFields(SearchCriteria criteria, String assetPath) {
		ExpList result = new ExpList();

		Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();			
			List<String> values = new ArrayList<String>();
			values.add(entry.getValue());
									
			// The path is anchored under the ECMFSpec root, so assetPath "Asset/Child" gives
			// "/ECMFSpec/Asset/Child"; the key and value are passed on unchanged.
			PredicateRightValue prv = new PredicateRightValue(entry.getKey(), "/ECMFSpec/" + assetPath, FieldType.ASSET,
						values, LogicalOperator.EQUAL, false);
					
			
			result.addItem(new ExpValue(prv));					
		}

		return result;
	}
}

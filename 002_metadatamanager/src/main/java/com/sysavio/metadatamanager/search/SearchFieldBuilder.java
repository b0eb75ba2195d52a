package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.util.DBNameFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFieldBuilder {


	
	/**
	 * Builds the list in a fixed order: the original-asset filter first, then the root filter,
	 * then one EQUAL condition per criteria entry. The first two are added only when their flags
	 * are set.
	 */
	public List<SearchField> getAssetSearchFields(SearchCriteria searchCriteria,
													boolean processRoot, 
													Long rootId, 
													boolean processOriginal, 
													boolean onlyOriginal) {
		
		List<SearchField> searchFieldList = new ArrayList<SearchField>();
		
		
		if (processOriginal) {
			//now set up the filter condition on the original asset id
			List <String> values = new ArrayList<String>();
			// The null tests take no operand, so the value list holds a single null entry.
			values.add(null);
			
			String columnName = DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ORIGINAL_ASSET_ID.toString());
			
			//if only original is true filter on originalAssetID is null and NOT NULL otherwise
			LogicalOperator operator = (onlyOriginal) ?  LogicalOperator.ISNULL : LogicalOperator.ISNOTNULL;
			PropertyValueField fieldInfo = new PropertyValueField(columnName, values, operator, Asset.class);
			// Set explicitly so this filter is always ANDed, whatever the default.
			fieldInfo.setConjunction(true);

			searchFieldList.add(fieldInfo);
		}
		
		if (processRoot) {
			//now set the up filter condition so only root assets are returned from the real tables
			List <String> values = new ArrayList<String>();
			// A null rootId yields a null value and an ISNULL test. Otherwise the id is passed as
			// text, e.g. 42 becomes "42" with EQUAL.
			String rootIdStr = (rootId == null)?null:String.valueOf(rootId);
			
			//if root is null the filter condition if rootId is null otherwise rootId is supplied
			LogicalOperator operator = (rootId == null) ? LogicalOperator.ISNULL :  LogicalOperator.EQUAL;
			values.add(rootIdStr);
			String columnName = DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString());
			
			PropertyValueField fieldInfo = new PropertyValueField(columnName, values, operator, Asset.class);
			fieldInfo.setConjunction(true);

			searchFieldList.add(fieldInfo);
		}
		

		// Keys containing the field xpath pattern become metadata field conditions. All other keys
		// are used as Asset property names exactly as given. An empty criteria map adds nothing
		// here.
		Iterator<Map.Entry<String, String>> iter = searchCriteria.entrySet().iterator();
		
		while (iter.hasNext())
		{
			Map.Entry<String,String> entry = iter.next();
			// This list is only used by the property branch; the field branch takes the value
			// directly.
			List <String> values = new ArrayList<String>();
			values.add(entry.getValue());
			
			if (entry.getKey().contains(FieldSearchKey.FIELD_XPATH_PATTERN.toString())) {
				//field search 
				MetadataValueFieldInfo fieldInfo = new MetadataValueFieldInfo(entry.getKey(), LogicalOperator.EQUAL, entry.getValue(),true);
				searchFieldList.add(fieldInfo);
			}
			else {
				//property search
				PropertyValueField fieldInfo = new PropertyValueField(entry.getKey(), values, LogicalOperator.EQUAL, Asset.class);
				searchFieldList.add(fieldInfo);
			}
		}
		
		
		return searchFieldList;

	}
	
}

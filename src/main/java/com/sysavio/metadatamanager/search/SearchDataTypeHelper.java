package com.sysavio.metadatamanager.search;

import com.sysavio.workflow.driver.search.SearchType;

public class SearchDataTypeHelper 
{
	private static  String ASSET_ID = "id";
	private static  String STATE = "state";
	
	public static SearchType getSearchType(String ttvxpath)
	{
		/*Will have to store data type in ttvxml data dictionary table and  use 
		 * it in the code.To decide on search data type for the given property*/
		
		return SearchType.STRING;
	}
	
	/**
	 * Matches ignoring case. Only id and state are searched as numbers; every other name is a
	 * string. A null name throws NullPointerException.
	 */
	public static SearchType getAssetSearchType(String propertyName)
	{
		if (propertyName.equalsIgnoreCase(ASSET_ID) || propertyName.equalsIgnoreCase(STATE)) {
			//for ID and state
			return SearchType.NUMERIC;
			
		}
		
		return SearchType.STRING;
	}

}

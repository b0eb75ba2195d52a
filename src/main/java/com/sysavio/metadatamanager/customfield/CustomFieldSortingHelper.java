/*
 * Sorts a list of custom fields in place by display name, ignoring case, through a shared instance
 * created on first request.
 */
package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;

import java.util.List;

public class CustomFieldSortingHelper {

	private static CustomFieldSortingHelper instance;
	
	public static CustomFieldSortingHelper getInstance(){
		if(instance == null ){
			instance = new CustomFieldSortingHelper();
		}
		return instance;
	}
	
	public void sortCustomFields(List<CustomField> customFields) {
		// A null or empty list is left as it is.
		if(customFields != null && !customFields.isEmpty()){
			customFields.sort(
					(CustomField cf1, CustomField cf2)-> 
					{
						String displayName1= cf1.getDisplayName().toLowerCase();
						String displayName2= cf2.getDisplayName().toLowerCase();
						// Both names are lowercased before comparing, so "Beta" and "alpha" sort
						// as "alpha", "Beta".
						return displayName1.compareTo(displayName2);
					}
			);
		}
	}

	
}

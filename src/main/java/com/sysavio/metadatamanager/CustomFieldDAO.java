/*
 * Declares the persistence contract for custom field groups and definitions. Each kind can be
 * looked up by integer ID, listed in full, saved and deleted by ID, and saving returns the saved
 * object.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.model.customfield.CustomFieldDefinition;
import com.sysavio.metadatamanager.model.customfield.CustomFieldGroup;

import java.util.List;

public interface CustomFieldDAO {

	public CustomFieldGroup getCustomFieldGroup(int customFieldGroupID);
	
	public List<CustomFieldGroup> getCustomFieldGroupList();
	
	public CustomFieldGroup saveCustomFieldGroup(CustomFieldGroup cfg);
	
	public void deleteCustomFieldGroup(int customFieldGroupID);
	
	public CustomFieldDefinition getCustomFieldDefinition(int customFieldDefinitionID);
	
	public List<CustomFieldDefinition> getCustomFieldDefinitionList();
	
	public CustomFieldDefinition saveCustomFieldDefinition(CustomFieldDefinition cfd);
	
	public void deleteCustomFieldDefinition(int customFieldDefinitionID);
	
}

/*
 * Declares the operations the persistence service offers for custom field groups and fields:
 * reading them, grouping them by asset path, saving, checking whether a field exists, deleting,
 * and importing. Instances are obtained through CustomFieldPersistenceService.getInstance.
 */
package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.List;
import java.util.Map;

public interface ICustomFieldPersistenceService {

	public abstract List<CustomFieldGroup> getAllGroups();

	public abstract Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset();

	public abstract void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException ;

	public abstract boolean validField(String name, String displayName,
			String path, String groupDisplayname);

	public abstract void deleteCustomField(CustomField field);

	public abstract void deleteCustomFieldGroup(CustomFieldGroup group) ;

	public abstract void deleteCustomFieldGroups(List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException ;
	/**
	 * In the shown implementation, 1 means some imported fields were dropped because their names
	 * already existed, and 0 means none were.
	 */
	public abstract int saveImportedCustomFields(List<CustomFieldGroup> groupList)  throws Exception;

}

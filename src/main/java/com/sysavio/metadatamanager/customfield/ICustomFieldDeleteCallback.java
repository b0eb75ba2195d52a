package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/**
 * Callbacks run around deletion of custom fields and custom field groups.
 */
public interface ICustomFieldDeleteCallback {

	/**
	 * 
	 * @param customField value of CustomField object being processed
	 * @throws CustomFieldDeleteCallbackException if there is any problem
	 */
	public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;
	
	/**
	 * 
	 * @param customField value of CustomField object being processed
	 * @throws CustomFieldDeleteCallbackException if there is any problem
	 */
	public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;
	
	
	/**
	 * Hook for a deleted custom field group; failures are reported through
	 * CustomFieldDeleteCallbackException.
	 */
	public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException;
}

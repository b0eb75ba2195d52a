/*
 * Implements CustomFieldDAO by delegating every call to a Spring HibernateTemplate. The template
 * is set through setTemplate, and each method reads it through getTemplate. Group and definition
 * methods mirror each other exactly, each differing only in the entity class passed to the
 * template.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.model.customfield.CustomFieldDefinition;
import com.sysavio.metadatamanager.model.customfield.CustomFieldGroup;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class CustomFieldDAOImpl implements CustomFieldDAO {

	/**
	 * Must be injected before any DAO method runs, since no method creates or checks it.
	 */
	private HibernateTemplate template;
	
	private static final Logger logger = Logger.getLogger(CustomFieldDAOImpl.class);
	
	public CustomFieldDAOImpl() {
		
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<CustomFieldGroup> getCustomFieldGroupList() {
		List<CustomFieldGroup> cfgList = getTemplate().loadAll(CustomFieldGroup.class);
		
		return cfgList;
	}


	@Override
	public CustomFieldGroup getCustomFieldGroup(int customFieldGroupID) {
		// HibernateTemplate.get returns null when no row has this ID, so callers must handle a
		// null group.
		CustomFieldGroup cfg = (CustomFieldGroup) getTemplate().get(CustomFieldGroup.class, customFieldGroupID);
		
		return cfg;
	}


	@Override
	public CustomFieldGroup saveCustomFieldGroup(CustomFieldGroup cfg) {
		// saveOrUpdate inserts a transient object and updates a persistent or detached one. The
		// same instance is returned, so callers see any ID Hibernate assigns.
		getTemplate().saveOrUpdate(cfg);
		return cfg;
	}

	@Override
	public void deleteCustomFieldGroup(int customFieldGroupID) {
		// Loading first turns an unknown ID into a silent no-op, because delete is only reached
		// with a non-null entity.
		CustomFieldGroup cfg = (CustomFieldGroup) getTemplate().get(CustomFieldGroup.class, customFieldGroupID);
		if(cfg != null) getTemplate().delete(cfg);

		return;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<CustomFieldDefinition> getCustomFieldDefinitionList() {
		List<CustomFieldDefinition> cfdList = getTemplate().loadAll(CustomFieldDefinition.class);
		
		return cfdList;
	}


	@Override
	public CustomFieldDefinition getCustomFieldDefinition(int customFieldDefinitionID) {
		CustomFieldDefinition cfd = (CustomFieldDefinition) getTemplate().get(CustomFieldDefinition.class, customFieldDefinitionID);
		
		return cfd;
	}


	@Override
	public CustomFieldDefinition saveCustomFieldDefinition(CustomFieldDefinition cfd) {
		getTemplate().saveOrUpdate(cfd);
		return cfd;
	}

	@Override
	public void deleteCustomFieldDefinition(int cfdId) {
		// Same load-then-delete pattern as groups, so an unknown ID deletes nothing.
		CustomFieldDefinition cfd = (CustomFieldDefinition) getTemplate().get(CustomFieldDefinition.class, cfdId);
		if(cfd != null) getTemplate().delete(cfd);

		return;
	}

	
	public HibernateTemplate getTemplate() {
		return template;
	}


	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}


	
}

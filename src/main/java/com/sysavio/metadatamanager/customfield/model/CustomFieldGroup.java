/*
 * A serializable bean with no logic of its own: each getter returns the field as stored.
 * MetadataManagerDAOImpl.getAllCustomFieldNames reads a group's asset path as a map key and
 * collects the names from its field list.
 */
package com.sysavio.metadatamanager.customfield.model;

import java.io.Serializable;
import java.util.List;

/**
 * A stored group of custom field definitions for one asset path, such as "PACKAGE/POSTER".
 */
public class CustomFieldGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String uuid;
	private String name;
	private String displayName;
	/**
	 * A path starting with "PACKAGE/" is also listed by getAllCustomFieldNames under the same path
	 * with "SERIES/" in its place.
	 */
	private String assetPath;
	private List<CustomField> customFieldList;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made through it change this group.
	 */
	public List<CustomField> getCustomFieldList() {
		return customFieldList;
	}

	public void setCustomFieldList(List<CustomField> customFieldList) {
		this.customFieldList = customFieldList;
	}
}

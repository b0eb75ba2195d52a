package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * One rule of a rule set: whether the field at an xpath is required.
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String xpath;
	private Boolean isRequired;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public Boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}
}

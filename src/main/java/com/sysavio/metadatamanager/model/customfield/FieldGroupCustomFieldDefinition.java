/*
 * CustomFieldDefinition that holds an ordered list of nested definitions, so one definition can
 * contain others, including further groups.
 */
package com.sysavio.metadatamanager.model.customfield;

import java.util.ArrayList;
import java.util.List;

public class FieldGroupCustomFieldDefinition extends CustomFieldDefinition {

	private static final long serialVersionUID = 3098011535633143043L;
	
	public FieldGroupCustomFieldDefinition() {
		
	}

	/**
	 * Starts as an empty list; setCfds stores the caller's list itself, not a copy.
	 */
	List<CustomFieldDefinition> cfds = new ArrayList<CustomFieldDefinition>();

	public List<CustomFieldDefinition> getCfds() {
		return cfds;
	}

	public void setCfds(List<CustomFieldDefinition> cfds) {
		this.cfds = cfds;
	}
	
	
}

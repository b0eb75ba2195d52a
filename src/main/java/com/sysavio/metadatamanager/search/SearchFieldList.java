/*
 * Composite search field holding child SearchFields. areChildrenConjunction sets how the children
 * combine with each other, while the inherited isConjunction sets how the whole group combines
 * with its siblings.
 */
package com.sysavio.metadatamanager.search;

import java.util.ArrayList;
import java.util.List;

public class SearchFieldList extends SearchField {
	
	/**
	 * Unset means false.
	 */
	private boolean areChildrenConjunction;
	
	/**
	 * getSubFields returns this same list, so changes made through it change this object.
	 */
	private List<SearchField> subFields = new ArrayList<SearchField>();
	
	public boolean isAreChildrenConjunction() {
		return areChildrenConjunction;
	}

	public void setAreChildrenConjunction(boolean areChildrenConjunction) {
		this.areChildrenConjunction = areChildrenConjunction;
	}

	
	public List<SearchField> getSubFields() {
		return subFields;
	}

	public void setSubFields(List<SearchField> subFields) {
		this.subFields = subFields;
	}


	
	

}

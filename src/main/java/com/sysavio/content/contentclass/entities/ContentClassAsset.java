package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Definition of one asset inside content class metadata. The asset is identified by its path and
 * holds count limits, display flags and its field definitions keyed by field path.
 */
public class ContentClassAsset implements Serializable {

	private String path;
	/**
	 * All four counts start at 1. Their Integer setters store 1 on null instead of keeping the
	 * previous value. Any other value is stored as given, with no range check and no check against
	 * the matching max.
	 */
	private int min = 1;
	private int max = 1;
	private int batchMin = 1;
	private int batchMax = 1;
	/**
	 * The boolean flags start false. Their setters ignore null, so an absent value leaves the
	 * current setting unchanged.
	 */
	private boolean hideFileView;
	private boolean requiresFile;
	private boolean disabled;

	private Map<String, ContentClassField> fields = new HashMap<String, ContentClassField>();

	public ContentClassAsset(String path) {
		this.path = path;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns a field specified by its path
	 * @return
	 */
	public ContentClassField getField(String path) {
		// Returns null when no field has this path.
		if(fields == null) {
			return null;
		}
		return fields.get(path);
	}
	
	/**
	 * Returns the list of fields for this asset.  Will return null if no fields defined.
	 * @return
	 */
	public Collection<ContentClassField> getFieldList() {
		// Callers get null, not an empty collection, when no fields are defined. Otherwise the
		// result is the map's live values view.
		if(fields == null || fields.isEmpty()) {
			return null;
		}
		return fields.values();
	}

	/**
	 * add a field definition to this asset definition
	 * 
	 * @param field
	 */
	public void addField(ContentClassField field) {
		// A null field is dropped silently. A field whose path is already present replaces the
		// earlier definition.
		if(field == null) {
			return;
		}
		fields.put(field.getPath(), field);
	}
	
	/**
	 * Returns true if this asset definition has no fields
	 * @return
	 */
	public boolean isEmpty() {
		if(fields == null || fields.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * @return the min
	 */
	public int getMin() {
		return min;
	}

	/**
	 * @param min the min to set; null resets it to 1
	 */
	public void setMin(Integer min) {
		if(min == null) {
			this.min = 1;
		} else {
			this.min = min;
		}
	}

	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @param max the max to set; null resets it to 1
	 */
	public void setMax(Integer max) {
		if(max == null) {
			this.max = 1;
		} else {
			this.max = max;
		}
	}

	/**
	 * @return the batchMin
	 */
	public int getBatchMin() {
		return batchMin;
	}

	/**
	 * @param batchMin the batchMin to set; null resets it to 1
	 */
	public void setBatchMin(Integer batchMin) {
		if(batchMin == null) {
			this.batchMin = 1;
		} else {
			this.batchMin = batchMin;
		}
	}

	/**
	 * @return the batchMax
	 */
	public int getBatchMax() {
		return batchMax;
	}

	/**
	 * @param batchMax the batchMax to set; null resets it to 1
	 */
	public void setBatchMax(Integer batchMax) {
		if(batchMax == null) {
			this.batchMax = 1;
		} else {
			this.batchMax = batchMax;
		}
	}

	/**
	 * @return the hideFileView
	 */
	public boolean isHideFileView() {
		return hideFileView;
	}

	/**
	 * @param hideFileView the hideFileView to set
	 */
	public void setHideFileView(Boolean hideFileView) {
		if(hideFileView == null) {
			return;
		}
		this.hideFileView = hideFileView;
	}

	/**
	 * @return the requiresFile
	 */
	public boolean isRequiresFile() {
		return requiresFile;
	}

	/**
	 * @param requiresFile the requiresFile to set
	 */
	public void setRequiresFile(Boolean requiresFile) {
		if(requiresFile == null) {
			return;
		}
		this.requiresFile = requiresFile;
	}

	/**
	 * @return the disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled the disabled to set
	 */
	public void setDisabled(Boolean disabled) {
		if(disabled == null) {
			return;
		}
		this.disabled = disabled;
	}
	
}

package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a field definition from the IngestXML which constrains the values
 * for a field element in the MaterialData
 * 
 *
 */
public class ContentClassField implements Serializable {

	/**
	 * The path is the key under which ContentClassAsset stores this field.
	 */
	private String path;
	/**
	 * The boolean flags start false. Their setters ignore null, so absent input keeps the current
	 * value.
	 */
	private boolean isLocked;
	private boolean isHidden;
	private boolean isAttribute;
	/**
	 * Unlike the int counts on ContentClassAsset, min and max here are nullable. Null means unset,
	 * and the setters store null as given.
	 */
	private Integer min;
	private Integer max;
	private boolean includeInBatch;
	private boolean isAutofillable;
	private String autofillProvider;
	private String displayPattern;
	private String defaultValue;

	/**
	 * Sorted option keys for this field; null until a key is added
	 */
	private Set<String> optionKeys;

	public ContentClassField(String path) {
		this.path = path;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the isLocked
	 */
	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * @param isLocked the isLocked to set
	 */
	public void setLocked(Boolean isLocked) {
		if(isLocked == null) {
			return;
		}
		this.isLocked = isLocked;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the optionKeys
	 */
	public Set<String> getOptionKeys() {
		// This is the internal set itself, so changes made by the caller alter this field. It is
		// null until a key has been added.
		return optionKeys;
	}

	/**
	 * @param key the option key to add
	 */
	public void addOptionKey(String key) {
		// TreeSet with natural ordering cannot compare null, so a null key is ignored here rather
		// than added.
		if(key == null) {
			return;
		}
		if(optionKeys == null) {
			// The set is created lazily on the first add. The TreeSet keeps keys in string order
			// and drops duplicates.
			optionKeys = new TreeSet<String>();
		}
		optionKeys.add(key);
	}
	/**
	 * A null or empty collection leaves optionKeys unchanged, and it stays null if it was never
	 * created.
	 */
	public void addOptionKeys(Collection<String> keys) {
		if(keys == null || keys.isEmpty()) {
			return;
		}
		if(optionKeys == null) {
			optionKeys = new TreeSet<String>();
		}
		optionKeys.addAll(keys);
	}
	
	/**
	 * @return the isAttribute
	 */
	public boolean isAttribute() {
		return isAttribute;
	}

	/**
	 * @param isAttribute the isAttribute to set
	 */
	public void setAttribute(Boolean isAttribute) {
		if(isAttribute == null) {
			return;
		}
		this.isAttribute = isAttribute;
	}

	/**
	 * @return the min
	 */
	public Integer getMin() {
		return min;
	}

	/**
	 * @param min the min to set
	 */
	public void setMin(Integer min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public Integer getMax() {
		return max;
	}

	/**
	 * @param max the max to set
	 */
	public void setMax(Integer max) {
		this.max = max;
	}

	/**
	 * @return the includeInBatch
	 */
	public boolean getIncludeInBatch() {
		return includeInBatch;
	}

	/**
	 * @param includeInBatch the includeInBatch to set
	 */
	public void setIncludeInBatch(Boolean includeInBatch) {
		if(includeInBatch == null) {
			return;
		}
		this.includeInBatch = includeInBatch;
	}

	/**
	 * @return the isAutofillable
	 */
	public boolean isAutofillable() {
		return isAutofillable;
	}

	/**
	 * @param isAutofillable the isAutofillable to set
	 */
	public void setAutofillable(Boolean isAutofillable) {
		if(isAutofillable == null) {
			return;
		}
		this.isAutofillable = isAutofillable;
	}

	/**
	 * @return the autofillProvider
	 */
	public String getAutofillProvider() {
		return autofillProvider;
	}

	/**
	 * @param autofillProvider the autofillProvider to set
	 */
	public void setAutofillProvider(String autofillProvider) {
		this.autofillProvider = autofillProvider;
	}

	/**
	 * @return the displayPattern
	 */
	public String getDisplayPattern() {
		return displayPattern;
	}

	/**
	 * @param displayPattern the displayPattern to set
	 */
	public void setDisplayPattern(String displayPattern) {
		this.displayPattern = displayPattern;
	}

	/**
	 * @return the isHidden
	 */
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * @param isHidden the isHidden to set
	 */
	public void setHidden(Boolean isHidden) {
		if(isHidden == null) {
			return;
		}
		this.isHidden = isHidden;
	}
}

package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Field xpaths and the values an asset must have, in insertion order. A null value stands for a
 * key that must be missing or empty.
 */
public class SearchCriteria extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * True when there is no key, or no key has a value.
	 */
	public boolean isEmptyCriteria() {
		for (String value : values()) {
			if (value != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when both hold the same keys with the same values, in any order.
	 */
	public boolean hasSameCriteria(SearchCriteria other) {
		return other != null && equals(other);
	}

	/**
	 * The values that are not null, in key order: the values bound to a query built from these
	 * criteria.
	 */
	public List<String> getValueList() {
		List<String> list = new ArrayList<String>();
		for (String value : values()) {
			if (value != null) {
				list.add(value);
			}
		}
		return list;
	}
}

package com.sysavio.metadatamanager.model;

/**
 * One custom field read by a field binder: the indexed xpath of its CustomField element, such as
 * "/Fields{1}/CustomFields{1}/CustomField{2}", with its name and value. It becomes one binder
 * record of the form ".../CustomField[@name=NAME]{k}/@value==VALUE", where k counts the custom
 * fields of that name.
 */
public class CustomField {

	private final String xpathWithoutAttribute;
	private String name;
	private String value;
	private int ttvXPathCustomFieldIndex = 1;

	public CustomField(String xpathWithoutAttribute) {
		this.xpathWithoutAttribute = xpathWithoutAttribute;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The index of the CustomField element among its siblings.
	 */
	public Integer getCustomFieldIndex() {
		int start = xpathWithoutAttribute.lastIndexOf('{');
		return Integer.valueOf(xpathWithoutAttribute.substring(start + 1, xpathWithoutAttribute.length() - 1));
	}

	public void setTtvXPathCustomFieldIndex(int ttvXPathCustomFieldIndex) {
		this.ttvXPathCustomFieldIndex = ttvXPathCustomFieldIndex;
	}

	public String constructTTVString() {
		String element = xpathWithoutAttribute.substring(0, xpathWithoutAttribute.lastIndexOf('{'));
		return element + "[@name=" + name + "]{" + ttvXPathCustomFieldIndex + "}/@value=="
				+ (value == null ? "" : value);
	}
}

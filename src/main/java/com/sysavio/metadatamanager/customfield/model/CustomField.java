/*
 * Holds one custom field's definition (name, display name, data type, numeric field type,
 * multi-value, job parameter and job-schedule parameter) as a JPA entity that JAXB writes under a
 * customField root element. The owning group is left out of the XML. Identity combines a
 * case-insensitive name with the id. Two helpers build path strings that address the field by its
 * name.
 */
package com.sysavio.metadatamanager.customfield.model;

import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;

import java.io.Serializable;
import java.util.Locale;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import javax.persistence.Entity;

@Entity
@XmlRootElement(name="customField")
public class CustomField implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String displayName;
	private String dataType;
	/**
	 * Numeric type id; getFieldTypeEnum turns it into a CustomFieldOptionsEnum through fromId.
	 */
	private int fieldType;
	private String multiValue;
	private String jobParameter;
	private String jobScheduleParameter;
	private CustomFieldGroup group;
	
    @XmlElement    
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
	/**
	 * Converts the stored int on every call rather than keeping an enum, so setFieldType is the
	 * only way to change the type.
	 */
	public CustomFieldOptionsEnum getFieldTypeEnum() {
		return CustomFieldOptionsEnum.fromId(this.fieldType);
	}
	@XmlElement
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@XmlElement
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	@XmlElement
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	@XmlElement
	public int getFieldType() {
		return fieldType;
	}
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	@XmlElement
	public String getJobParameter() {
		return jobParameter;
	}
	public void setJobParameter(String jobParameter) {
		this.jobParameter = jobParameter;
	}
	
	@XmlElement
	public String getJobScheduleParameter() {
		return jobScheduleParameter;
	}
	
	public void setJobScheduleParameter(String jobScheduleParameter) {
		this.jobScheduleParameter = jobScheduleParameter;
	}
	
	/**
	 * Marked transient so the owning group is not written when a field is marshalled; only the
	 * field's own properties appear.
	 */
	@XmlTransient
	public CustomFieldGroup getGroup() {
		return group;
	}
	public void setGroup(CustomFieldGroup group) {
		this.group = group;
	}
	@XmlElement
	public String getMultiValue() {
		return multiValue;
	}
	public void setMultiValue(String multiValue) {
		this.multiValue = multiValue;
	}
	/**
	 * The hash depends only on name, in upper case as equals compares it, so don't rename a field
	 * while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		if(this.name != null)
			return this.name.toUpperCase(Locale.ROOT).hashCode();
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(!(obj instanceof CustomField))
			return false;
		
		CustomField other = (CustomField) obj;
		// Equal only when the names match ignoring case and the ids agree: "Title"/5 equals
		// "TITLE"/5, but "Title"/5 differs from "Title"/6 and from "Title" with a null id.
		// Distinct objects with a null name are never equal.
		if(this.name != null && other.name != null && this.name.equalsIgnoreCase(other.name)) {
			if(this.id != null && other.id != null) {
				if(this.id.longValue() == other.id.longValue()) {
					return true;
				}
			}
			else {
				// Two unsaved fields with the same name count as equal, and getDeletedFields in
				// the persistence service relies on this through List.contains.
				if(this.id == null && other.id == null)
					return true;
			}
		}
		return false;
	}
	public String getFieldPath() {
		return "/Fields/CustomFields/CustomField[@name=" + this.getName() + "]/@value";
	}
	public String getParentFieldPath() {
		return "/Fields/CustomFields/CustomField[@name=" + this.getName() + "]";
	}
	
}

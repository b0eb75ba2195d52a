/*
 * File is an Item whose type is fixed to FILE at construction and whose metadata lives in named
 * fields. Each getter looks up the first field with a FieldName key through one of two private
 * helpers: one returns the field's typed value and the other its string form, and both give null
 * when no such field exists. addField fills in indices for fields that arrive without them before
 * storing them through Item.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class File extends Item implements Serializable {
	private static final long serialVersionUID = 7082938514696832662L;

	public File()
	{
		setType(ItemType.FILE);
	}



	/**
	 * A field with null or empty indices gets them from updateFieldIndices first; a field that
	 * already carries indices is stored as given.
	 */
	@Override
	public void addField(Field field) {
		if(field.getIndices() == null || field.getIndices().size() == 0)
			updateFieldIndices(field);
		super.addField(field);
	}

	/**
	 * Returns true only when a TYPE field exists and its string value equals FileType.ORIGINAL's
	 * text; a missing field gives false.
	 */
	public boolean isOriginal()
	{
		Field field = getFirstField(FieldName.TYPE.toString());
		if (field!=null) {
			return FileType.ORIGINAL.toString().equals(field.getValue());
		}
		return false;

	}
	
	// Type: a FileType value such as FileType.ORIGINAL
	public void setFileType(FileType fileType)
	{
		// Only the first TYPE field is read or changed. When none exists, one is created with a
		// null value and added before the value is set.
		Field field = getFirstField(FieldName.TYPE.toString());
		if (field==null) {
			field = new Field(FieldName.TYPE.toString(),null);
			addField(field);
		}
		field.setValue(fileType.toString());
	}

	
	// URL field value
	public String getURL() {
		return (String) getFieldValue(FieldName.FILE_URL.toString());
	}

	
	public String getName() {
		return (String) getFieldValue(FieldName.FILE_NAME.toString());
	}

	
	public String getMIMEType() {
		return (String) getFieldValue(FieldName.MIME_TYPE.toString());
	}

	
	public String getResolution() {
		return (String) getFieldValue(FieldName.RESOLUTION.toString());
	}
	
	
	/**
	 * Unlike the other getters, a missing size gives an empty string, not null. A Long or any
	 * other typed value is returned in its toString form.
	 */
	public String getSize() {
		Object value = getFieldValue(FieldName.FILE_SIZE.toString());
		if(value == null)
			return "";
		if(value instanceof Long)
			return ((Long)value).toString();
		else
			return value.toString();
	}

	
	/**
	 * A missing width gives 0. Otherwise the typed value must be a Number, for example a Long 1920
	 * returns 1920.
	 */
	public int getWidth() {
		Object value = getFieldValue(FieldName.WIDTH.toString());
		if (value == null)
			return 0;
		return ((Number)value).intValue();
	}

	/**
	 * Returns the raw string, or null when the field is missing, where getWidth would give 0.
	 */
	public String getWidthStringValue() {
		return getFieldStringValue(FieldName.WIDTH.toString());
	}

	
	public int getHeight() {
		Object value = getFieldValue(FieldName.HEIGHT.toString());
		if (value == null)
			return 0;
		return ((Number)value).intValue();
	}

	public String getHeightStringValue() {
		return getFieldStringValue(FieldName.HEIGHT.toString());
	}

	public String getDuration() {
		return getFieldStringValue(FieldName.DURATION.toString());
	}

	
	public String getBitrate() {
		return getFieldStringValue(FieldName.BITRATE.toString());
	}

	
	public String getAspectratio() {
		return (String) getFieldValue(FieldName.ASPECTRATIO.toString());
	}
	
	
	public String getChecksum() {
		return (String) getFieldValue(FieldName.FILE_CHECKSUM.toString());
	}
	
	
	
	/**
	 * Utility function to get typed field value from first field by name.
	 * 
	 * @param path
	 * @return Object
	 */
	private Object getFieldValue(String path) {
		Field field = getFirstField(path);
		if (field != null)
			return field.getTypedValue();
		return null;
	}
	
	
	
	// return field value as string
	private String getFieldStringValue(String path) {
		Field field = getFirstField(path);
		if (field != null)
			return field.getValue();
		return null;
	}
	
	/**
	 * The constructor already sets type FILE, so only setBasics is applied to the new instance.
	 */
	@Override
	public File fieldsClone() {
		File clone = new File();
		setBasics(clone);
		return clone;
	}
	

}

package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * A File is an Item that the no-argument constructor tags as ItemType.FILE.
 */
public class File extends Item implements Serializable 
{
	private static final long serialVersionUID = 7082938514696832662L;

	public File(){
		super();
		setType(ItemType.FILE);
	}
	
	public void addField(Field field){
		//Automatically add the indices to a field.
		if (field.getIndices() == null || field.getIndices().size() == 0){
			updateFieldIndices(field);
		}
		super.addField(field);
	}
	
	/**
	 * @return True if the file is the original. False if not
	 */
	public boolean isOriginal(){
		Field type = getFirstField(FieldName.TYPE.toString());
		if (type != null){
			// Compares string forms, so a missing TYPE field or any other value means not
			// original.
			return FileType.ORIGINAL.toString().equals(type.getValue());
		}else{
			return false;
		}
	}
	public void setFileType(FileType type){
		Field field = getFirstField(FieldName.TYPE.toString());
		if (field == null){
			// A missing TYPE field is created and goes through this class's addField, so it gets
			// indices like any other field.
			field = new Field(FieldName.TYPE.toString(), null);
			addField(field);
		}
		field.setValue(type.toString());
	}
	/**
	 * @return The File URL. 
	 */
	public String getURL(){
		return (String)getFieldValue(FieldName.FILE_URL.toString());
	}
	/**
	 * @return The File Name. 
	 */
	public String getName(){
		return (String)getFieldValue(FieldName.FILE_NAME.toString());
	}
	/**
	 * @return MIME Type 
	 */
	public String getMIMEType(){
		return (String)getFieldValue(FieldName.MIME_TYPE.toString());
	}
	/**
	 * @return The File Resolution
	 */
	public String getResolution(){
		return (String) getFieldValue(FieldName.RESOLUTION.toString());
	}
	/**
	 * @return The file size
	 */
	public String getSize(){
		Object size = getFieldValue(FieldName.FILE_SIZE.toString());
		if (size == null){
			// A missing size reads as "0" rather than null, unlike the other string getters.
			return "0";
		}else{
			return (String)size;
		}
	}
	/**
	 * @return The file width
	 */
	public int getWidth(){
		Object width = getFieldValue(FieldName.WIDTH.toString());
		if (width == null){
			return 0;
		}else{
			// Width must be stored as a Number; any other typed value throws ClassCastException. A
			// missing width reads as 0.
			return ((Number)width).intValue();
		}
	}
	/**
	 * @return The file height
	 */
	public int getHeight(){
		Object height = getFieldValue(FieldName.HEIGHT.toString());
		if (height == null){
			return 0;
		}else{
			return ((Number)height).intValue();
		}
	}
	
	/**
	 * @return The file duration
	 */
	public String getDuration(){
		return (String) getFieldValue(FieldName.DURATION.toString());
	}
	/**
	 * @return The file bitrate
	 */
	public String getBitrate(){
		return (String) getFieldValue(FieldName.BITRATE.toString());
	}
	/**
	 * @return The file aspect ratio
	 */
	public String getAspectratio(){
		return (String) getFieldValue(FieldName.ASPECTRATIO.toString());
	}
	/**
	 * @return The file checksum
	 */
	public String getChecksum(){
		return (String) getFieldValue(FieldName.FILE_CHECKSUM.toString());
	}
	
	
	/**
	 * Returns the typed value of the first field with this path, or null when there is none.
	 */
	private Object getFieldValue(String ttvXPath){
		Field field = getFirstField(ttvXPath);
		if (field != null){
			return field.getTypedValue();
		}else{
			return null;
		}
	}
}

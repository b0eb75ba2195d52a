package com.sysavio.metadatamanager.model;

import java.util.List;

/**
 * Contract for a metadata field addressed by its ttvXPath, with its value available both as a
 * string and as a typed object. File.addField treats null or empty indices as unset.
 */
public interface IField 
{

	/**
	 * @return the ttvXPath
	 */
	String getTtvXPath();

	/**
	 * @param ttvXPath the ttvXPath to set
	 */
	void setTtvXPath(String ttvXPath);

	/**
	 * @return the value
	 */
	String getValue();

	/**
	 * @return the value as an Object
	 */
	Object getTypedValue();
	
	/**
	 * @param value the typed value to set
	 */
	void setTypedValue(Object value);
	
	/**
	 * @param value the value to set
	 */
	void setValue(String value);
	
	/**
	 * @return The field indices 
	 */
	List<Integer> getIndices();
	/**
	 * @param indices The field indices 
	 */
	void setIndices(List<Integer> indices);
	
	/**
	 * @return the root
	 */
	Asset getRoot();

	/**
	 * @param root the root to set
	 */
	void setRoot(Asset root);
	/**
	 * @return the stored indices
	 */
	String getStoredIndices();
	/**
	 * @return the id
	 */
	long getId();
	/**
	 * @param id the id to set
	 */
	void setId(long id);
	/**
	 * @return the dataType
	 */
	String getDataType();
	
	Asset getParentAsset();
	
	void setParentAsset(Asset parent);

	/**
	 * Redeclares Object.toString so implementations are expected to give a readable form.
	 */
	String toString();
	
}

package com.sysavio.metadatamanager.model;

import java.util.List;

/**
 * Interface to an abstract field
 */

public interface IField {

	/**
	 * get the field name in TTV namespace format ...
	 * @return name
	 */
	String getTtvXPath();

	/**
	 * Set the field name in TTV namespace format ...
	 * This method needs to know how to parse the string into separate tns ids
	 * @param ttvXPath
	 */
	void setTtvXPath(String ttvXPath);


	/**
	 * get the field value in string format
	 * @return value
	 */
	String getValue();

	/**
	 * get the field value in TTV Object format
	 * @return value
	 */
	Object getTypedValue();

	/**
	 * set the field value as a TTV Object format
	 * @param value
	 */
	void setTypedValue(Object value);

	/**
	 * Set the field value in string format.
	 * This method must be smart and convert the string value to a TTV Object format
	 * @param value
	 */
	void setValue(String value);

	/**
	 * get a list of indices that is generated from field path,<br>
	 * e.g. 'TtvXPath' is /System/CreateDate1/Value1 <br>
	 * this function will return {1, 1, 1}<br>
	 * Here are the rules:<br>
	 * - Assume the index is '1' if it is missing ...
	 * @return
	 */
	List<Integer> getIndices();
	
	
	/**
	 * Counterpart of getIndices. FieldTree sets one index per element segment of the path, leaving
	 * out an attribute's own index.
	 */
	void setIndices(List<Integer> indexList);

	/**
	 * get related root asset
	 * @return
	 */
	Asset getRoot();

	/**
	 * set related root asset
	 * @param root
	 */
	void setRoot(Asset root);
	
	/**
	 * get indices in string format, used mainly by persister ...<br>
	 * e.g. 'TtvXPath' is /System/CreateDate1/Value1 <br>
	 * storedIndices should be '1'
	 * @return
	 */
	String getStoredIndices();

	/**
	 * Get the field ID
	 * @return id
	 */
	long getId();

	/**
	 * set the field id
	 * @param id
	 */
	void setId(long id);

	/**
	 * get the datatype name
	 * @return dataType
	 */
	String getDataType();

	
	/**
	 * The asset the field sits under, as opposed to getRoot. TrackableArrayList reports this
	 * asset's path when a field is removed.
	 */
	Asset getParentAsset();
	
	void setParentAsset(Asset parentAsset);


	/**
	 * Get debug info ...
	 */
	String toString();
	
	
	Boolean getParsable();

}

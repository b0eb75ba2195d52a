package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * Item is an Asset tagged with one ItemType, kept as an enum and exposed as its constant name.
 * fieldsClone creates a new Item with the same type and then applies setBasics.
 */
public class Item extends Asset implements Serializable {

	public enum ItemType {CONTENT, AUDIO, VIDEO, IMAGE, POSTER, BOXCOVER,
						  DUMMY, TRICK, TITLE, CHAPTER, ENCRYPTED, BARKER, FILE,
						  LOGICALCLIP, MOVIESEGMENTGROUP, PREVIEWSEGMENTGROUP,
                          DISPLAY, GAME}

	private static final long serialVersionUID = -7794188245188017127L;
	private ItemType itemType;


	public Item(long id)
	{
		setId(id);
	}

	public Item()
	{
		
	}


	public String getType()
	{
		return itemType.name();
	}


	public void setType(String itemType)
	{
		// The string must match a constant name exactly, for example "VIDEO"; otherwise valueOf
		// throws IllegalArgumentException.
		setType(ItemType.valueOf(itemType));
	}


	public void setType(ItemType itemType)
	{
		this.itemType = itemType;
	}
	
	
	


	@Override
	public Item fieldsClone() {
		Item clone = new Item();
		clone.itemType = itemType;
		setBasics(clone);
		return clone;
	}

}

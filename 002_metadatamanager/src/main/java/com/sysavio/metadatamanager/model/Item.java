package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class Item extends Asset implements Serializable {

	public enum ItemType{CONTENT,AUDIO,VIDEO,IMAGE,POSTER,BOXCOVER,DUMMY,TRICK,TITLE,CHAPTER, ENCRYPTED, BARKER, FILE, LOGICALCLIP};
	private static final long serialVersionUID = -7794188245188017127L;
	
	private ItemType itemType;
	
	//Constructor
	public Item(long assetId) {
		this.setId(assetId);
	}
	
	public Item() {
		
	}

	@Override
	public String getType() {
		// Throws NullPointerException until a type has been set.
		return itemType.name();
	}
	
	public void setType(String type)	{
		// valueOf needs an exact constant name and throws IllegalArgumentException otherwise.
		this.itemType = ItemType.valueOf(type);
	}
	
	public void setType(ItemType type)	{
		this.itemType = type;
	}
	
}

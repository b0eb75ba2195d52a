package com.sysavio.content.contentclass.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One partner's id and name with the content classes bound to it.
 */
public class ContentClassPartnerList {

	private long partnerId;
	private String partnerName;
	private List<ContentClass> contentClasses;

	public ContentClassPartnerList(long partnerId) {
		this.partnerId = partnerId;
		contentClasses = new ArrayList<ContentClass>();
	}

	/**
	 * @return the partnerName
	 */
	public String getPartnerName() {
		return partnerName;
	}

	/**
	 * @param partnerName the partnerName to set
	 */
	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	/**
	 * A simplified ContentClass object containing only id/name
	 * @param id
	 * @param name
	 */
	public void addContentClass(long id, String name) {
		// Only id and name are set on the ContentClass. Every other property keeps its default.
		ContentClass cc = new ContentClass();
		cc.setId(id);
		cc.setName(name);
		contentClasses.add(cc);
	}

	/**
	 * @return the contentClasses
	 */
	public List<ContentClass> getContentClasses() {
		// Never null, since the constructor creates the list. Returns the live list.
		return contentClasses;
	}

	/**
	 * get the ID of this partner
	 * @return
	 */
	public long getPartnerId() {
		return partnerId;
	}
}

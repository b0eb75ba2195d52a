package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * Binding of one content class to one partner, identified by the pair of ids. It carries names for
 * display and metadata that may be null.
 */
public class ContentClassPartner implements Serializable {

	private long contentClassId;
	private long partnerId;
	private String contentClassName;
	private String partnerName;
	private String providerId;
	private ContentClassMetadata metadata;

	/**
	 * Leaves both ids at 0 and the metadata null.
	 */
	public ContentClassPartner () {
	}

	/**
	 * 
	 * @param contentClassId
	 * @param partnerId
	 */
	public ContentClassPartner (long contentClassId, long partnerId) {
		this.contentClassId = contentClassId;
		this.partnerId = partnerId;
	}

	/**
	 * @return the contentClassId
	 */
	public long getContentClassId() {
		return contentClassId;
	}

	/**
	 * @param contentClassId the contentClassId to set
	 */
	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}

	/**
	 * @return the partnerId
	 */
	public long getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId the partnerId to set
	 */
	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @return the metadata
	 */
	public ContentClassMetadata getMetadata() {
		return metadata;
	}

	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(ContentClassMetadata metadata) {
		// The metadata is stored by reference, not copied.
		this.metadata = metadata;
	}

	/**
	 * @return the contentClassName
	 */
	public String getContentClassName() {
		return contentClassName;
	}

	/**
	 * @param contentClassName the contentClassName to set
	 */
	public void setContentClassName(String contentClassName) {
		this.contentClassName = contentClassName;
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
	 * @return the providerId
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * @param providerId the providerId to set
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Metadata is left out, so the output stays one short line however large the metadata is.
	 */
	@Override
	public String toString() {
		return "[contentClassId=" + contentClassId +
				", partnerId=" + partnerId +
				", contentClassName=" + contentClassName +
				", partnerName=" + partnerName +
				", providerId=" + providerId + "]";
	}
}

package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Record of one revision of a document. It holds the revision number, the owning document id,
 * source, comment, an external revision label, a draft flag and a timestamp. getVersion builds the
 * version text from the external label and the number through Asset.getVersion.
 */
public class RootAssetRevision implements Serializable {

	private static final long serialVersionUID = -7357754961004127186L;
	private long id;
	private long documentId;
	/**
	 * Starts at 1; Group.addRootAssetRevision replaces it with the number from
	 * getLatestRevisionNumber.
	 */
	private int revisionNumber = 1;
	private String revisionSource;
	private String revisionComment;
	/**
	 * Taken when the object is constructed. There is no setter, so it always records the creation
	 * time.
	 */
	private Date revisionTime = new Date();
	private String externalRevision;
	private boolean draft;

	public RootAssetRevision()
	{
	}
	
	/**
	 * Leaves the number at 1, the draft flag false and the time at construction.
	 */
	public RootAssetRevision(String revisionSource, String revisionComment, String externalRevision) {
		this.revisionSource = revisionSource;
		this.revisionComment = revisionComment;
		this.externalRevision = externalRevision;
	}
	
	
	public String getVersion()
	{

		// The external revision may be null here; formatting is left entirely to Asset.getVersion.
		return Asset.getVersion(getExternalRevision(), getRevisionNumber());
	}


	public String getExternalRevision() {
		return externalRevision;
	}

	public void setExternalRevision(String revision) {
		this.externalRevision = revision;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentid) {
		// Group.addRevision sets this to the group's id when the revision is added.
		this.documentId = documentid;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}


	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}


	public String getRevisionSource() {
		return revisionSource;
	}


	public void setRevisionSource(String revisionSource) {
		this.revisionSource = revisionSource;
	}


	public String getRevisionComment() {
		return revisionComment;
	}


	public void setRevisionComment(String revisionComment) {
		this.revisionComment = revisionComment;
	}


	public Date getRevisionTime() {
		return revisionTime;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}


	@Override
	public String toString()
	{
		// Leaves out the id, document id, external revision and draft flag.
		StringBuilder sb = new StringBuilder();
		sb.append("Revision(" + getRevisionNumber() + "): RevisionSource(" + getRevisionSource()
				+ "), RevisionComment(" + getRevisionComment() + "), RevisionTime(" + getRevisionTime() + ")");
		return sb.toString();

	}

}

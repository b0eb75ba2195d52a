package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.Date;

public class RootAssetRevision implements Serializable {

	private long id;
	
	private Group group;
	
	/**
	 * Starts at 1, matching NextRevision.STARTING_REVISION_NUMBER. Group.addRootAssetRevision
	 * overwrites it.
	 */
	private int revisionNumber = 1;
	
	private String revisionSource;
	
	private String revisionComment;
	
	/**
	 * Stamped when the object is built and has no setter. The getter returns this same Date
	 * object, so changing the returned value changes the revision time.
	 */
	private Date revisionTime = new Date();

	private String externalRevision;
	
	private boolean draft;

	public RootAssetRevision() {
		
	}
	
	/**
	 * The revision number stays 1 and the group stays null until the revision is added to a Group.
	 */
	public RootAssetRevision(String source, String comment, String externalRevision) {
		this.revisionSource = source;
		this.revisionComment = comment;
		this.externalRevision = externalRevision;
	}
	
	public String getVersion(){
		// The version is derived from the external revision together with the revision number.
		return Asset.getVersion(this.getExternalRevision(), this.getRevisionNumber());
	}
	
	
	public String getExternalRevision() {
		return externalRevision;
	}

	public void setExternalRevision(String externalRevision) {
		this.externalRevision = externalRevision;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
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
	
	public String toString	()	
	{
		StringBuffer sb = new StringBuffer();
		// Null fields print as "null", for example "Revision(2): RevisionSource(null),
		// RevisionComment(null), RevisionTime(...)".
		sb.append("Revision(" + this.getRevisionNumber() +  "): RevisionSource(" + this.getRevisionSource() + "), " +
				"RevisionComment(" + this.getRevisionComment() + "), RevisionTime(" + this.getRevisionTime() + ")");
		return sb.toString();
	}
}

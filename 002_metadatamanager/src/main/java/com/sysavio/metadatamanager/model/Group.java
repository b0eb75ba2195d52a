package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group extends Asset implements Serializable {

	public enum GroupType{GROUP,PACKAGE,CHAPTERLIST,MOVIE,PREVIEW};
	private static final long serialVersionUID = 3945489989710490803L;
	
	
	private GroupType groupType;
	/**
	 * Starts non-null, but setRevisions can replace it with any list, including null.
	 */
	private List<RootAssetRevision> revisions = new ArrayList<RootAssetRevision>();
	
	public void addRevision(RootAssetRevision revision) {
		// The back-reference is set before the list is touched, so the revision points at this
		// group even when the list has to be recreated.
		revision.setGroup(this);
		if (revisions == null) {
			revisions = new ArrayList<RootAssetRevision>();
		}
		revisions.add(revision);
	}

	public List<RootAssetRevision> getRevisions() {
		return revisions;
	}

	public void addRootAssetRevision(RootAssetRevision newRevision) throws MetadataException {
		// The new revision is numbered with getLatestRevisionNumber() before it is attached.
		newRevision.setRevisionNumber(this.getLatestRevisionNumber());
		addRevision(newRevision);
	}

	public void setRevisions(List<RootAssetRevision> revisions) {
		this.revisions = revisions;
	}
	
	
	//Constructor
	public Group(long assetId) {
		this.setId(assetId);
	}
	
	public Group() {
		
	}

	@Override
	public String getType() {
		// Throws NullPointerException until a type has been set.
		return groupType.name();
	}
	
	public void setType(String type)	{
		// valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
		// for anything else.
		this.groupType = GroupType.valueOf(type);
	}

	public void setType(GroupType type) {
		this.groupType = type;
	}
	
	
	//Get a specific revision
	public RootAssetRevision getRevision(int revId) {
		// Linear scan that returns the first match. Returns null when no revision has that number.
		for (RootAssetRevision r : this.revisions){
			if (r.getRevisionNumber() == revId){
				return r;
			}
		}
		//Didn't find a revision for the specified id, return null;
		return null;
	}
		
	//Get the most recent RootAssetRevision object for this Group
	public RootAssetRevision getLatestRootAssetRevision() {		
		// Null when no stored revision carries the latest number.
		return getRevision(this.getLatestRevisionNumber());
	}
	
}

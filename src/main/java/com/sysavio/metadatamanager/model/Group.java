package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group is an Asset tagged with a GroupType. It holds a list of RootAssetRevision entries, a list
 * of referenced title ids and optional series and season ids. Revisions added here are stamped
 * with the group's own id, and addRootAssetRevision first numbers them from
 * getLatestRevisionNumber. Revision lookups scan the list in order and match on revision number.
 */
public class Group extends Asset implements Serializable {

	public enum GroupType {GROUP, PACKAGE, SERIES, SEASON, CHAPTERLIST, MOVIE, PREVIEW};

	private static final long serialVersionUID = 3945489989710490803L;
	private GroupType groupType;
	/**
	 * addRevision re-creates this list if setRevisions has set it to null.
	 */
	private List<RootAssetRevision> revisions = new ArrayList<RootAssetRevision>();
	/**
	 * Stays null until addReferencedTitleId creates it or setReferencedTitleIds supplies a list.
	 */
	private List<Long> refTitleIds;
	private Long seriesDocumentId;
	private Long seasonAssetId;

	public Group(long id)
	{
		setId(id);
	}

	public Group()
	{
		
	}


	public void addRevision(RootAssetRevision revision)
	{
		// Overwrites the revision's document id with this group's id, so the group id should be
		// set before revisions are added.
		revision.setDocumentId(getId());
		if(revisions == null)
			revisions = new ArrayList<RootAssetRevision>(1);
		revisions.add(revision);
	}


	public List<RootAssetRevision> getRevisions()
	{
		return revisions;
	}


	public void addRootAssetRevision(RootAssetRevision newRevision) throws MetadataException {
		// The number comes from getLatestRevisionNumber. If that call throws MetadataException,
		// the revision is not added.
		newRevision.setRevisionNumber(getLatestRevisionNumber());
		addRevision(newRevision);
	}


	public void setRevisions(List<RootAssetRevision> revisions)
	{
		this.revisions = revisions;
	}


	public String getType()
	{
		return groupType.name();
	}


	public void setType(String groupType)
	{
		// The string must match a constant name exactly, for example "SERIES"; any other text
		// makes valueOf throw IllegalArgumentException.
		setType(GroupType.valueOf(groupType));
	}


	public void setType(GroupType groupType)
	{
		this.groupType = groupType;
	}

	/**
	 * Get the revision with the given number. 
	 * 
	 * @param revisionNumber
	 * @return RootAssetRevision with that number, or null
	 */
	public RootAssetRevision getRevision(int revisionNumber) {
		// Returns the first revision with a matching number, so any later duplicate is never
		// returned.
		for (RootAssetRevision r : revisions) {
			if (r.getRevisionNumber() == revisionNumber) {
				return r;
			}
		}
		return null;
	}
	

	/**
	 * Get the latest revision.  
	 * 
	 * @return most recent RootAssetRevision
	 */
	public RootAssetRevision getLatestRootAssetRevision() {
		// Returns null when no revision in the list carries the latest number.
		return getRevision( getLatestRevisionNumber() );
	}


	public Long getSeriesDocumentId() {
		return seriesDocumentId;
	}



	public Long getSeasonAssetId() {
		return seasonAssetId;
	}


	public void setSeriesDocumentId(Long seriesDocumentId) {
		this.seriesDocumentId = seriesDocumentId;
	}


	public void setSeasonAssetId(Long seasonAssetId) {
		this.seasonAssetId = seasonAssetId;
	}

	@Override
	public Group fieldsClone() {
		// Copies the group type and the series and season ids; revisions and referenced title ids
		// are not copied here.
		Group clone = new Group();
		clone.groupType = groupType;
		clone.seriesDocumentId = seriesDocumentId;
		clone.seasonAssetId = seasonAssetId;
		setBasics(clone);
		return clone;
	}

	public void addReferencedTitleId(Long titleId) {
		if(refTitleIds == null)
			refTitleIds = new ArrayList<Long>();
		refTitleIds.add(titleId);
	}

	public void removeReferencedTitleId(Long titleId) {
		// Because the argument is a Long, this is List.remove(Object): it removes the first equal
		// id rather than the entry at an index.
		refTitleIds.remove(titleId);
	}

	public List<Long> getReferencedTitleIds() {
		return refTitleIds;
	}

	public void setReferencedTitleIds(List<Long> titleIds) {
		this.refTitleIds = titleIds;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(super.toString());
		String eol = System.getProperty("line.separator");
		builder.append(eol);
		
		// Ids are joined by commas with none trailing, because i is incremented before it is
		// compared with size. For example, [5, 9] gives "ReferenceTitleIds: 5,9".
		if(refTitleIds != null) {
			builder.append("ReferenceTitleIds: ");
			int size = refTitleIds.size();
			int i = 0;
			for(Long id : refTitleIds) {
				builder.append(id);
				if(++i < size)
					builder.append(",");
			}
			builder.append(eol);
		}
		
		return builder.toString();
	}
}

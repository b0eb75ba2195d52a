package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

/**
 * Persistence contract for asset trees. In the implementing class, revision number 0 means latest,
 * and INACTIVE assets are only returned by getDeletedAsset.
 */
public interface MetadataManagerDAO {

	public TTVId saveAsset(Asset asset) throws MetadataException;
	
	public Asset getAsset(TTVId ttvId, boolean isForReadOnly, boolean filterRevisions) throws SearchException;
	
	public Asset getDeletedAsset(TTVId ttvId, boolean filterRevisions) throws SearchException;

	public Asset getAsset(TTVId ttvId, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws InvalidRevisionException, SearchException;

	/**
	 * Same as getAsset, but it uses the session bound to the caller instead of opening and closing
	 * its own.
	 */
	public Asset getAssetFromCurrentSession(TTVId ttvId, int revisionNumber, boolean isForReadOnly, boolean filterRevisions) throws InvalidRevisionException, SearchException;

	public void delete(Asset dataObject) throws SearchException;

	public Relation getRelation(Asset currentAsset, Asset targetAsset) throws SearchException;

	public List<FieldRevision> getUnDeletedFieldRevsions(FieldRevision fieldRevision);

	public Collection<TTVId> getAssetCopyIds(TTVId ttvid);

	/**
	 * Returns null when the id does not belong to a copy.
	 */
	public TTVId getOriginalAssetId(TTVId ttvId);
	
	public Session getCurrentSession();
}

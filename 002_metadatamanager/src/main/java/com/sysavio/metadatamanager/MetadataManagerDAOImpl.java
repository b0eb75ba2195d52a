package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class handles the CRUD operation for the Asset trees
 * 
 *
 */
public class MetadataManagerDAOImpl implements MetadataManagerDAO {

	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;
	private String tablePrefix;
	private AssetSearchService assetSearchService;

	public String getTablePrefix() {
		return tablePrefix;
	}

	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	public PlatformTransactionManager getPlatformTxMgr() {
		return platformTxMgr;
	}

	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
		this.platformTxMgr = platformTxMgr;
	}

	public HibernateTemplate getTemplate() {
		return template;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	@Override
	@Transactional
	public TTVId saveAsset(Asset asset) throws MetadataException {
		logger.debug("Start of saveAsset()");
		try {
			// Soft-deleted roots are INACTIVE, so saving one is refused rather than bringing it
			// back.
			if (asset.getState() == AssetState.INACTIVE) {
				throw new MetadataException("Cannot add inactive assets to the store.");
			} else {
				// The result is kept because deleteEmptyFields returns the asset that gets saved.
				asset = AssetUtil.deleteEmptyFields(asset);
				getTemplate().saveOrUpdate(asset);
				// Flushing here makes write errors surface inside the try, where they are wrapped
				// as MetadataException.
				getTemplate().flush();
				return asset.getTTVId();
			}

		} catch (DataAccessException e) {
			throw new MetadataException(e.getMessage(), e);
		}
	}

	@Override
	@Transactional
	public void delete(Asset asset) throws SearchException {

		try {
			// The passed object only supplies the id. Changes are made to the latest, filtered
			// instance from the current session.
			asset = getAssetFromCurrentSession(new TTVId(asset.getId()), 0, false, true);
		} catch (InvalidRevisionException e) {
			throw new SearchException(e.getMessage());
		}

		/*
		 * Check for parent
		 */
		if (asset.getRoot() == null) {

			// Root assets are soft-deleted: the whole tree is marked INACTIVE and kept.
			// getDeletedAsset can still load it, while getAsset then throws SearchException.
			inactivateAllChildren(asset);
			getTemplate().update(asset);

		} else {

			// Non-root assets are hard-deleted. Descendants go first, then the relation is
			// detached from the parent, and then the asset itself is removed.
			deleteChildren(asset);
			
			Asset root = asset.getRoot();
			Asset parent = root.getAssetsParent(asset);
			Relation toBeDeletedRelation = null;

			// If several relations target the asset, only the last match is removed. If none does,
			// remove(null) changes nothing.
			for (Relation r : parent.getRelations()) {
				if (r.getTargetAsset().getId() == asset.getId()) {
					toBeDeletedRelation = r;
				}
			}

			parent.getRelations().remove(toBeDeletedRelation);
			// The root is updated before the delete, so the parent's relation to the asset is
			// already gone when the delete runs.
			getTemplate().update(root);
			getTemplate().delete(asset);
		}
	}

	// Recursively deletes all the children for given asset
	private void deleteChildren(Asset asset) {

		// Relations are collected and removed after the loop, because removing during the for-each
		// would throw ConcurrentModificationException. Recursion deletes grandchildren before
		// children.
		Collection<Relation> relations = new ArrayList<>();
		for (Relation relation : asset.getRelations()) {
			Asset target = relation.getTargetAsset();
			deleteChildren(target);
			getTemplate().delete(target);
			relations.add(relation);
		}

		asset.getRelations().removeAll(relations);

		return;

	}

	// Sets all the children for given asset to inactive
	private void inactivateAllChildren(Asset asset) {

		asset.setState(AssetState.INACTIVE);

		for (Relation relation : asset.getRelations()) {
			Asset targetAsset = relation.getTargetAsset();
			targetAsset.setState(AssetState.INACTIVE);
			inactivateAllChildren(targetAsset);
		}

		return;
	}

	@Override
	@Transactional
	public Asset getAssetFromCurrentSession(TTVId idObject, int revisionNumber,
			boolean isForReadOnly, boolean filterRevisions)
			throws SearchException, InvalidRevisionException {
		return getAsset(idObject, revisionNumber, isForReadOnly,
				filterRevisions, true, false);
	}

	@Override
	@Transactional
	public Asset getAsset(TTVId idObject, int revisionNumber,
			boolean isForReadOnly, boolean filterRevisions)
			throws SearchException, InvalidRevisionException {
		return getAsset(idObject, revisionNumber, isForReadOnly,
				filterRevisions, false, false);
	}

	@Override
	@Transactional
	public Asset getDeletedAsset(TTVId idObject, boolean filterRevisions)
			throws SearchException {
		try {
			// Revision 0 skips the revision check, the only place InvalidRevisionException is
			// thrown, so this catch is not reached. deleted=true lets INACTIVE assets through.
			return getAsset(idObject, 0, true, filterRevisions, false, true);
		} catch (InvalidRevisionException e) {
			//We should never get here
			e.printStackTrace();
			return null;
		}
	}

	@Transactional
	private Asset getAsset(TTVId idObject, int revisionNumber,
			boolean isForReadOnly, boolean filterRevisions,
			boolean withCurrentSession, boolean deleted)
			throws SearchException, InvalidRevisionException {
	
		logger.debug("Start of getAsset(" + idObject.getId() + ","
				+ revisionNumber + ")");
		// A session opened here is closed before returning. A current session is left open for the
		// caller.
		Session session = (withCurrentSession) ? getCurrentSession()
				: getAwesomeSession();

		Asset asset = (Asset) session.get(Asset.class, idObject.getId());
		// Cant get asset, or it is inactive and deleted assets were not requested
		if (asset == null || (asset.getState() == AssetState.INACTIVE && !deleted))
			throw new SearchException("Could not get asset with id: "
					+ idObject.getId());

		// 0 means latest. It is replaced by Integer.MAX_VALUE so that every relation passes the
		// filter and the revision counts as latest.
		if (revisionNumber != 0) {
			if (!isValidRevisionNumber(asset, revisionNumber)) {
				throw new InvalidRevisionException(
						"Revision Number does not exist");
			}
		} else {
			/*
			 * Setting to MaxInt to ensure that all the relations will be
			 * filtered
			 */
			revisionNumber = Integer.MAX_VALUE;
		}

		/*
		 * Conditionally use a DB filter on Relations so only the Relations
		 * valid at the given revision are loaded.
		 */
		if (filterRevisions) {
			// The filter must be enabled before relations are first loaded at the next step. On
			// the current session it stays enabled after this call.
			session.enableFilter("relationRevisionFilter").setParameter(
					"revisionParam", revisionNumber);
		}

		asset.getRelations();
		Asset returnAsset = null;

		// Example: with desired 3, latest 5 and read-only, this is true (an older revision). With
		// desired MAX_VALUE and read-only, it is false. When not read-only, it is always true.
		boolean needToGetFieldRevision = needToGetFieldRevision(revisionNumber,
				asset.getLatestRevisionNumber(), isForReadOnly);
		asset = traversAssetTree(asset, needToGetFieldRevision);

		AssetUtil.evictAssetTree(asset, getCurrentSession());

		if (needToGetFieldRevision) {
			returnAsset = getAssetTree(asset, revisionNumber, isForReadOnly,
					false);
		} else {
			returnAsset = asset;
		}

		logger.debug("END of getAsset(" + idObject.getId() + ")");

		if (!withCurrentSession)
			session.close();

		return returnAsset;

	}

	/*
	 * Condition to check whether field revisions need to be gotten or not
	 */
	private boolean needToGetFieldRevision(int desiiredVersionNumber,
			int assetLatestVersionNumber, boolean isForReadOnly) {
		boolean isGettingLatest = false;
		isGettingLatest = (desiiredVersionNumber >= assetLatestVersionNumber);
		return !isGettingLatest || !isForReadOnly;
	}

	/*
	 * Checks to see if the revision given is valid for the given asset
	 */
	private boolean isValidRevisionNumber(Asset asset, int revisionNumber) {

		// Only Groups keep a revision list. For any other asset, every nonzero number is accepted.
		boolean isValid = false;

		if (asset instanceof Group) {
			Group group = (Group) asset;
			for (RootAssetRevision rootAssetRevision : group.getRevisions()) {
				if (rootAssetRevision.getRevisionNumber() == revisionNumber) {
					isValid = true;
					break;
				}
			}
		} else {
			/*
			 * They can only have one revision so its always true.
			 */
			isValid = true;
		}
		return isValid;

	}

	/**
	 * returns assets from root
	 */
	@Override
	@Transactional
	public Asset getAsset(TTVId ttvId, boolean isForReadOnly,
			boolean filterRevisions) throws SearchException {
		try {
			return getAsset(ttvId, 0, isForReadOnly, filterRevisions);
		} catch (InvalidRevisionException e) {
			logger.error("Unable to get latest Asset with TTVid: " + ttvId, e);
			throw new SearchException("Invalid Revision");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public Relation getRelation(Asset parentAsset, Asset childAsset)
			throws SearchException {
		Relation relation = null;

		DetachedCriteria criteria = DetachedCriteria
				.forClass(Relation.class);
		criteria.add(Restrictions.eq("targetAsset.id", childAsset
				.getTTVId().getId()));
		criteria.add(Restrictions.eq("ownerAsset.id", parentAsset
				.getTTVId().getId()));

		List<Relation> relations = (List<Relation>) this.getTemplate()
				.findByCriteria(criteria);
		// Returns null when no relation exists. More than one match is an error rather than an
		// arbitrary pick.
		if (relations.size() > 1) {
			throw new SearchException("Multiple relations found between owner: "
					+ parentAsset.getTTVId().getId() + " and target: "
					+ childAsset.getTTVId().getId());
		} else if (relations.size() == 1) {
			relation = relations.get(0);
		}
		return relation;
	}

	public AssetSearchService getAssetSearchService() {
		return assetSearchService;
	}

	public void setAssetSearchService(AssetSearchService assetSearchService) {
		this.assetSearchService = assetSearchService;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public List<FieldRevision> getUnDeletedFieldRevsions(
			FieldRevision fieldRevision) {
		DetachedCriteria criteria = DetachedCriteria.forClass(
				FieldRevision.class).add(
				Restrictions.eq("parentAsset.id", fieldRevision
						.getParentAsset().getId()));
		criteria.add(Restrictions.eq("ttvXPath", fieldRevision.getTtvXPath()));
		criteria.add(Restrictions.eq("storedIndices",
				fieldRevision.getStoredIndices()));
		criteria.add(Restrictions.lt("revisionNumber",
				fieldRevision.getRevisionNumber()));
		// deleteRevision 0 means not deleted. Only earlier revisions of the same parent, path and
		// stored indices are matched.
		criteria.add(Restrictions.le("deleteRevision", 0));

		return (List<FieldRevision>) getTemplate()
				.findByCriteria(criteria);
	}

	public Asset getAssetTree(Asset dbAsset, int desiredRevision,
			boolean isForReadOnly, boolean forceCopyFromFieldRevisions)
			throws SearchException {
		Asset asset = dbAsset;
		boolean isGettingLatest = false;

		isGettingLatest = (desiredRevision >= asset.getLatestRevisionNumber());

		// remove all RootAssetRevisions that are after desired revision
		if ((asset instanceof Group) && !isGettingLatest) {
			List<RootAssetRevision> toBeDeletedRevisions = new ArrayList<>();
			for (RootAssetRevision rootAssetRevision : ((Group) asset)
					.getRevisions()) {
				if (rootAssetRevision.getRevisionNumber() > desiredRevision) {
					toBeDeletedRevisions.add(rootAssetRevision);
				} else {
					break;
				}
			}
			((Group) asset).getRevisions().removeAll(toBeDeletedRevisions);

		}

		// Field revisions are resolved when writing, when reading an older revision, or when
		// forced. Fields are rebuilt from them only for read-only results.
		if (!isForReadOnly || !isGettingLatest || forceCopyFromFieldRevisions) {
			getRightVersionOfFieldRevisions(asset, desiredRevision);
			if (isForReadOnly) {
				copyFromRevisionsToFields(asset, desiredRevision,
						forceCopyFromFieldRevisions);
			}
		}

		for (Relation targetRelation : asset.getRelations()) {
			Asset ta = targetRelation.getTargetAsset();
			boolean forceCopy = false;
			// A relation with a nonzero deleteRevision forces its subtree's fields to be rebuilt
			// from revisions.
			if (targetRelation.getDeleteRevision() != 0) {
				forceCopy = true;
			}
			targetRelation.setTargetAsset(getAssetTree(ta, desiredRevision,
					isForReadOnly, forceCopy));
		}
		return asset;
	}

	private void getRightVersionOfFieldRevisions(Asset asset, int desiredRevision) {

		Map<String, FieldRevision> rightVersionOfFieldRevisions = new HashMap<>();
		List<FieldRevision> invalidVersionOfFieldRevisions = new ArrayList<>();

		if (asset.getFieldRevisions() != null) {
			for (FieldRevision fieldRevision : asset.getFieldRevisions()) {
				int deleteRevisionNumber = fieldRevision.getDeleteRevision();
				int revisionNumber = fieldRevision.getRevisionNumber();
				String mapKey = fieldRevision.getTtvXPath()
						+ fieldRevision.getIndices();
				FieldRevision fieldRevisionMapEntry = rightVersionOfFieldRevisions
						.get(mapKey);

				// A revision is visible when it was added at or before desired, is undeleted or
				// deleted after desired, and is numbered at or below desired. Per path+indices
				// key, the highest visible number wins. Example: revisions 2 and 4 with desired 3
				// keep 2. On equal numbers, the first one seen stays.
				if ((fieldRevision.getAddRevision() <= desiredRevision)
						&& (deleteRevisionNumber > desiredRevision || deleteRevisionNumber == 0)
						&& revisionNumber <= desiredRevision) {
					if (fieldRevisionMapEntry == null) {
						rightVersionOfFieldRevisions.put(mapKey,
								fieldRevision);
					} else {
						if (fieldRevisionMapEntry.getRevisionNumber() < revisionNumber) {
							invalidVersionOfFieldRevisions
									.add(fieldRevisionMapEntry);
							rightVersionOfFieldRevisions.put(mapKey,
									fieldRevision);
						} else {
							invalidVersionOfFieldRevisions
									.add(fieldRevision);
						}
					}
				} else {
					invalidVersionOfFieldRevisions
							.add(fieldRevision);
				}
			}

			// Everything not chosen is removed from the asset's own collection, not just left out
			// of the map.
			asset.getFieldRevisions().removeAll(
					invalidVersionOfFieldRevisions);
		}
		asset.setFieldRevisionsMap(rightVersionOfFieldRevisions);
	}

	protected void copyFromRevisionsToFields(Asset asset, int revisionNumber,
			boolean forceCopy) {
		// With latest requested (MAX_VALUE), fields are rebuilt only when forceCopy is true.
		if (revisionNumber < asset.getLatestRevisionNumber() || forceCopy) {
			List<Field> assetFields = asset.getFields();
			// The list is cleared in place so the asset keeps the same list instance.
			assetFields.removeAll(assetFields);
			for (FieldRevision fieldRevision : asset.getFieldRevisions()) {
				assetFields.add(new Field(fieldRevision));
			}
		}
		return;
	}

	/*
	 * Traverse the asset tree starting at the given asset.
	 * 
	 * On the root asset's Relations a filter is applied to ensure only the
	 * Relations which were added at or before the specified revision are
	 * returned. On all other Relations a filter is not sufficient each Relation
	 * must be traversed separately. The reason for performing the actual
	 * traversal is that the getter for the Asset is invoked from within the
	 * Hibernate framework and the getter does not know the revision number for
	 * filtering so it must be filtered by the DB using the filter.
	 */
	protected Asset traversAssetTree(Asset asset, boolean getFieldRevisions) {

		// force initialize of the field revisions if needed.
		if (getFieldRevisions && (asset.getFieldRevisions() != null)) {
			// Touching size() loads the lazy collection while the session is still open, which is
			// before a session opened in getAsset is closed.
			asset.getFieldRevisions().size();
		}

		asset = new AssetUtil().unWrap(asset);

		Hibernate.initialize(asset.getAllDescendantAssetFields());
		
		for (Relation targetRelation : asset.getRelations()) {
			Asset ta = targetRelation.getTargetAsset();
			ta = new AssetUtil().unWrap(ta);
			// The relation is pointed at the unwrapped instance, so later steps work on it.
			targetRelation.setTargetAsset(ta);
			traversAssetTree(ta, getFieldRevisions);
		}

		return asset;
	}

	/**
	 * Returns a Collection of all known copies to the Asset represented by the
	 * identifier ttvid
	 * 
	 * @param ttvid
	 *            original asset identifier
	 * @return Collection of TTVIdentifiers
	 */
	@Override
	@Transactional
	public Collection<TTVId> getAssetCopyIds(TTVId ttvid) {
		String queryName = "Asset.GetCopyIDs";
		String paramName = "originalAssetID";
		Long value = ttvid.getId();
		@SuppressWarnings("unchecked")
		List<Object> results = getTemplate().findByNamedQueryAndNamedParam(queryName,
				paramName, value);
		List<TTVId> copyIDs = new ArrayList<>();
		// Each named-query row is a Long id. The result is empty when the asset has no copies.
		for (Object assetID : results) {
			TTVId ttvId = IdentifierFactory
					.getTTVIdentifier(((Long) assetID).longValue());
			copyIDs.add(ttvId);
		}
		return copyIDs;
	}

	/**
	 * returns the id of the originating asset when provided with a copied
	 * asset's id Note: returns null if no copy
	 * 
	 * @param copiedAssetId
	 *            the id of the copied asset
	 * @return the TTVId of the asset which originated this copy, or null if not
	 *         a copy
	 */
	@Override
	@Transactional
	public TTVId getOriginalAssetId(TTVId copiedAssetId) {
		String queryName = "Asset.GetOriginalID";
		String paramName = "copiedAssetID";
		Long value = copiedAssetId.getId();
		@SuppressWarnings("unchecked")
		List<Long> results = getTemplate().findByNamedQueryAndNamedParam(queryName,
				paramName, value);
		TTVId originalId = null;
		// Only the first row is used. The result is null when the id is not a copy.
		if (results.size() > 0) {
			originalId = IdentifierFactory.getTTVIdentifier(results.get(0)
					.longValue());
		}
		return originalId;
	}

	@Override
	public Session getCurrentSession() {
		// Returns the session the template is bound to. This class never closes it.
		return (Session)getTemplate()
				.executeWithNativeSession(new HibernateCallback() {

			@Override
			public Session doInHibernate(Session session) {
				return session;
			}
		});
	}
	
	/**
	 * Opens a new session on every call. The caller must close it.
	 */
	private Session getAwesomeSession() {
		return getTemplate().getSessionFactory().openSession();
	}
}

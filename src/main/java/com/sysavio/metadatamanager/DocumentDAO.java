/*
 * Saves, deletes and loads asset trees stored as ECMF XML documents through Hibernate sessions.
 * Each write binds the root Group to a DOM document, runs a Work object from MetadataWorkerFactory
 * on the session's connection, and then merges the RootAssetRevision entity. Reads first list the
 * asset's revisions, then pick the master, copy or revision table, and fall back to the newest
 * revision for assets whose latest copy is gone. Both collaborators are set by setter injection
 * and must be set before any call.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.oracle.OriginalCheckQuery;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.specimpl.SchemaValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.Utils;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class DocumentDAO implements IDocumentDAO {
	final static Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private HibernateTemplate template;
	private MetadataWorkerFactory metadataWorkerFactory;

	public void setMetadataWorkerFactory(MetadataWorkerFactory factory) {
		this.metadataWorkerFactory = factory;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	/**
	 * Requires asset to be a Group whose latest revision number has a RootAssetRevision. If a row
	 * for that number already exists, the metadata is updated in place rather than written as a
	 * new revision.
	 */
	@Transactional
	public Asset saveAsset(Asset asset) throws MetadataException {
		boolean isNewRevision = true;
		Session session = getCurrentSession();
		Group rootAsset = (Group) asset;
		int revision = rootAsset.getLatestRevisionNumber();
		RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
		List<RootAssetRevision> revisions = getRootAssetRevisions(session, rootAsset.getTTVId(), revision);
		if (revisions != null && !revisions.isEmpty()) {
			isNewRevision = false;
		}
		// A root without a valid TTVId is treated as brand new, so every asset in its tree needs
		// an id. For an existing root, only assets with id below 1 get one.
		boolean newAsset = ! rootAsset.getTTVId().isValidIdentifier();
		List<Asset> assets = rootAsset.getAllAssets(true);
		List<Asset> newAssetList = new ArrayList<Asset>();
		if(newAsset) {
	        newAssetList = assets;
		} else {
			for(Asset item: assets) {
				if(item.getId() < 1) {
					newAssetList.add(item);
				}
			}
		}
		if(!newAssetList.isEmpty()) {
		    // Assign ids to the assets that don't have one yet.
		    try {
		    	session.doWork(metadataWorkerFactory.createAssetIdGenWorker(newAssetList));
		    } catch (Exception ex) {
		    	logger.error(ex);
		    	throw new MetadataException(ex.getMessage(),ex);
		    }
		}
		
		
		// This must come after the id generation above, because only then does a new root have the
		// id that the revision row refers to.
		if (newAsset) {
			newRootAssetRevision.setDocumentId(rootAsset.getId());
		}
		
		logger.debug("Saving asset tree, new revision: " + isNewRevision);
		List<Asset> assetList = new ArrayList<Asset>();
		assetList.add(rootAsset);
		Document ecmfDoc = new ECMFBinder().bind(assetList);
		boolean isOriginal = true;
		// Assets that have an original asset id are copies: they skip schema validation and are
		// flagged as non-original for the worker.
		if(rootAsset.getOriginalAssetID() !=null) 
			isOriginal = false;
		else
		{
			SchemaValidator.getInstance().validate(ecmfDoc);
		}
		Work work;
		if (newAsset)
			work = metadataWorkerFactory.createInsertMetadataWorker(isOriginal, ecmfDoc);
		else
			work = metadataWorkerFactory.createUpdateMetadataWorker(rootAsset.getId(), ecmfDoc, isNewRevision,isOriginal);
		
		try {
			session.doWork(work);
		} catch (Exception ex) {
			// The whole serialized document is logged on failure so the rejected payload can be
			// inspected.
			logger.error(Utils.serialize(ecmfDoc));
			throw new MetadataException(ex.getMessage(),ex);
		}
		// The revision row is merged only after the metadata write succeeds; an exception above
		// leaves it unsaved.
		session.merge(newRootAssetRevision);
		return rootAsset;
	}

	@Transactional
	public void deleteAsset(Asset asset) throws MetadataException {
		Session session = getCurrentSession();
		inactivateAllChildren(asset);
		
		Group rootAsset = (Group) asset;
		int revision = rootAsset.getLatestRevisionNumber();
		RootAssetRevision newRootAssetRevision = rootAsset.getRevision(revision);
		boolean isOriginal = true;
		if(rootAsset.getOriginalAssetID() !=null) 
			isOriginal = false;
		Work work = metadataWorkerFactory.createDeleteMetadataWorker(isOriginal, rootAsset.getTTVId().getId());
		try {
			session.doWork(work);
		} catch (Exception ex) {
			logger.error(ex);
			throw new MetadataException(ex.getMessage(),ex);
		}
		session.merge(newRootAssetRevision);
	}

	@Transactional
	public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException {
		Session session = getCurrentSession();
		boolean withNewSession = false;
		// A separate session is opened when the caller asks for one or the current one is closed.
		// The finally block closes only that separate session.
		if(!withCurrentSession || !session.isOpen()) {
			session = getNewSession();
			withNewSession = true;
		}
		// Revision 0 means latest, and it becomes Integer.MAX_VALUE so that it is at least as
		// large as any stored revision number.
		if (revisionNumber == 0)
			revisionNumber = 2147483647;
		List<RootAssetRevision> allRevisions = null;
        Asset asset = null;
        try {
	        allRevisions = getRootAssetRevisions(session, identifier, 0);
	        
	        if (allRevisions.isEmpty()) {
	            String msg = "No RootAssetRevisions found for document with id=" + identifier.getId();
	            logger.info(msg);
	            throw new SearchException(msg);
	        }
	        // Revisions come back newest first, so get(0) is the newest. With revisions 5, 4, 3, a
	        // request for 0 or 7 counts as latest, while a request for 4 reads the revision table.
	        boolean isGettingLatest = (revisionNumber >= allRevisions.get(0).getRevisionNumber());
	        MDMTable mdmType = getMdmType(isGettingLatest, identifier, session);
	        asset = getAsset(mdmType, identifier, isGettingLatest, revisionNumber, allRevisions, session);
	        
	        // No current master or copy row exists for the latest request, so the newest revision
	        // is loaded from the revision table and its whole tree is marked inactive.
	        if(asset == null && isGettingLatest) {
	        	revisionNumber = allRevisions.get(0).getRevisionNumber();
            	asset = getAsset(MDMTable.REVISION, identifier, false, revisionNumber, allRevisions, session);
            	if(asset != null) {
            		inactivateAllChildren(asset);
            	}
	        }
	        if(asset==null) {
	            String msg = "No document found with id=" + identifier.getId();
	            if (! isGettingLatest) {
	                msg += " and revision=" + revisionNumber;
	            }
	            logger.info(msg);
	            throw new SearchException(msg);
	        }
        } finally {
			if(withNewSession) {
				logger.info("Close the new session");
				session.close();
			}
		}
        return asset;
	}
	
	/**
	 * Walks relations depth first and sets every reachable asset, including the root, to inactive.
	 */
	private void inactivateAllChildren(Asset asset) {
		asset.setState(false);
		for(Relation relation: asset.getRelations()) {
			Asset targetAsset = relation.getTargetAsset();
			targetAsset.setState(false);
			inactivateAllChildren(targetAsset);
		}
	}

	private MDMTable getMdmType(boolean isGettingLatest, TTVId identifier, Session session)
			throws SearchException {
		MDMTable mdmType;
		if (isGettingLatest) {
		    // The worker looks up whether the asset has an original title id: null means a master,
		    // otherwise a copy. Historical revisions always come from the revision table.
		    OriginalCheckQuery work = metadataWorkerFactory.createOriginalCheckQueryWorker(identifier.getId()); 
            try {
                session.doWork(work); 
                if(work.getOriginalTitleId()== null)
                	mdmType = MDMTable.MASTER;
                else
                	mdmType = MDMTable.COPY;
            } catch (Exception ex) {
            	logger.error(ex);
            	throw new SearchException(ex.getMessage());
            }
		} else {
			mdmType = MDMTable.REVISION;
		}
		return mdmType;
	}

	/**
	 * Returns null when the worker finds no document, and throws SearchException when it finds
	 * more than one. The single document is bound, and its first asset, taken as a Group, gets the
	 * full revision list attached.
	 */
	private Asset getAsset(MDMTable mdmType, TTVId identifier,
			boolean isGettingLatest, int revisionNumber, 
			List<RootAssetRevision> allRevisions, Session session) 
					throws SearchException, InvalidRevisionException {
		GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(
				mdmType, identifier.getId(), revisionNumber);
		List<Document> ecmfDocs = null;
		try{
		    session.doWork(work); //call the work to get the metadata
		    ecmfDocs = work.getDocuments();
	        if (ecmfDocs.size() > 1) {
	            String msg = "More than one document found with id=" + identifier.getId();
	            if (! isGettingLatest) {
	                msg += " and revision=" + revisionNumber;
	            }
	            logger.info(msg);
	            throw new SearchException(msg);
	        } else if (ecmfDocs.isEmpty()) {
	        	    return null;
	        }
		} catch (HibernateException e) {
			logger.error(e);
		    throw new SearchException(e.getMessage());
		}
		List<Asset> pkgs = new ECMFBinder().bind(ecmfDocs.get(0));
		Group rootAsset = (Group) pkgs.get(0);
		// setting all revisions for when user calls document.getRevisions
		rootAsset.setRevisions(allRevisions);
		return rootAsset;
	}

	private Session getNewSession() {
		return template.getSessionFactory().openSession();
	}

	private Session getCurrentSession() {
		// Gets the session that the HibernateTemplate uses for the current thread or transaction,
		// instead of opening a new one.
		return (Session)template.executeWithNativeSession(new HibernateCallback() {
			public Session doInHibernate(Session session){
				return session;
			}
		});
	}

	/**
	 * A positive revision selects that single row. Zero or less selects all rows newest first,
	 * which the callers rely on for get(0).
	 */
	private List<RootAssetRevision> getRootAssetRevisions(Session session, TTVId id, int revision) {
		StringBuilder b = new StringBuilder("select * from MDM_ROOTASSETREVISION where asset_id=")
				.append(id.getId());
		if (revision > 0) {
			b.append(" and revisionnumber=" + revision);
		} else {
			b.append(" order by revisionnumber desc");
		}
		Query q = session.createSQLQuery(b.toString()).addEntity(
				RootAssetRevision.class);
		return q.list();
	}

	@Override
	public List<Document> getDocuments(String sql) {
		GetMetadata work = metadataWorkerFactory.createGetMetadataWorker(sql); 
	   getCurrentSession().doWork(work); 
       return work.getDocuments();
	}
}

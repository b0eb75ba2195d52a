/*
 * Stores, loads and deletes assets and keeps their key records and custom-field names in line with
 * the stored documents. saveAsset and delete pair each document write through documentDAO with a
 * matching key update through an AssetKeyHandler built on assetIdDAO, then flush so database
 * errors surface inside their own exception handling. Every asset lookup funnels into the private
 * three-argument getAsset, which passes a current-session flag to documentDAO. The template,
 * assetIdDAO and documentDAO must all be injected through their setters before any of these
 * methods is called.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.PgFieldAllIndexInfo;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.sql.HibernateSQLQueryHelper;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

public class MetadataManagerDAOImpl implements MetadataManagerDAO
{
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
    private HibernateTemplate template;
    private PlatformTransactionManager platformTxMgr;
    private String tablePrefix;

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

	public void setAssetIdDAO(IdDAO assetIdDAO) {
		this.assetIdDAO = assetIdDAO;
	}

	@Transactional(rollbackFor = MetadataException.class)
	public Asset saveAsset(Asset asset) throws MetadataException
	{
		logger.debug("Start of saveAsset()");
		try {
			if (asset.getState() != AssetState.INACTIVE) 
			{
				// Empty fields are stripped before the document is stored, so they are neither
				// saved nor passed to the key update.
				asset = AssetUtil.deleteEmptyFields(asset);

				Asset savedAsset = documentDAO.saveAsset(asset);
				AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
				// Keys are written after the document, inside the same transaction, so a key
				// failure rolls back the document save as well.
				akHandler.updateAssetKeys(asset);

				// Flushing sends pending statements to the database inside this try block, so
				// errors they raise are handled by the catch blocks below and not left until
				// commit.
				getTemplate().flush();
				return savedAsset;
			}
			else {
				// Inactive assets are rejected; since rollbackFor names MetadataException, the
				// transaction is rolled back.
				throw new MetadataException("Cannot add inactive assets to the store.");
			}
		}
		catch (DataAccessException e) {
			throw new MetadataException(e.getMessage(), e);
		}
		catch (ConstraintViolationException cve)
		{
			// The database's own text is read from the next SQLException chained behind the one
			// wrapped by the violation, and the index name is searched for in that text.
			SQLException sqle = cve.getSQLException().getNextException();
			String errorMsg = sqle.getMessage();
			if (errorMsg.contains(IdDAO.assetKeyTableUniqueIndexName)) {
				StringBuilder sb = new StringBuilder(100);
				sb.append("Asset[");
				// The asset is named by its id when its identifier is valid; otherwise, for
				// example for a new asset, it is named by its asset type.
				sb.append(asset.getTTVId().isValidIdentifier() ? asset.getId() : asset.getAssetType());
				sb.append("] has key(s) which is/are not unique in the system. ");
				sb.append(CVEMessageExtractor.getDuplicateKeyAndValueMessage(errorMsg));
				throw new MetadataException(sb.toString(), cve);
			}
			
			// Violations of any other constraint are passed on with Hibernate's message.
			throw new MetadataException(cve.getMessage(), cve);
		}
	}

	@Transactional
	public void delete(Asset a) throws SearchException 
	{
		try
		{
			// The asset is reloaded by id at revision 0 (latest), so the root check and the key
			// removal use the stored state, not the caller's object.
			a = getAssetFromCurrentSession(new TTVId(a.getId()), 0);
		    // Only an asset without a root may be deleted.
		    if (a.getRoot() != null)
		    {
		       String msg = "Non-root asset cannot be deleted from database"; 
		       logger.debug(msg);
		       throw new SearchException(msg);
		    }
			// Keys are removed before the document, inside the same transaction.
			AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
			akHandler.removeAssetKeys(a);
			documentDAO.deleteAsset(a);
			getTemplate().flush();
		}
		catch (Exception e) 
		{
		    // Every failure, including the non-root rejection above, is logged and rethrown as a
		    // SearchException that carries only the message.
		    logger.error(e);
			throw new SearchException(e.getMessage());
		}
	}

	@Transactional
	public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber) throws SearchException, InvalidRevisionException
	{
		// Passes true for the current-session flag, the same as getAsset(id, revisionNumber).
		return getAsset(id, revisionNumber, true);
	}

	@Transactional
	public Asset getAsset(TTVId id, int revisionNumber) throws SearchException, InvalidRevisionException
	{
		return getAsset(id, revisionNumber, true);
	}
	
	@Transactional
	public Asset getDeletedAsset(TTVId id) throws SearchException
	{
		try {
			// Asks for the latest revision with the current-session flag set to false; an
			// InvalidRevisionException is logged and null is returned.
			return getAsset(id, 0, false);
		} catch (InvalidRevisionException e) {
			logger.error(e);
		}
		return null;
	}
	
	@Transactional
	private Asset getAsset(TTVId id, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException
	{
		return documentDAO.getAsset(id, revisionNumber, withCurrentSession);
	}
	
	@Transactional
	public Asset getAsset(TTVId id) throws SearchException
	{
		// 0 means return latest revision
		try {
			return getAsset(id, 0);
		} catch (InvalidRevisionException e) {
			//This will never happen because we are asking for latest revision 'revisionNumber' is 0.
			logger.error("Unable to get latest Asset with TTVid: " + id, e);
			throw new SearchException("Invalid Revision");
		}
	}

	public AssetSearchService getAssetSearchService() {
		return assetSearchService;
	}

    public void setAssetSearchService(AssetSearchService assetSearchService) {
		this.assetSearchService = assetSearchService;
	}

	private AssetSearchService assetSearchService;
	private IDocumentDAO documentDAO;

    // The stored copies whose document records the given original id.
	@Transactional
	public Collection<TTVId> getAssetCopyIds(TTVId id)
	{
	    // The XPath takes the originalDocumentId attribute of the root ECMFSpec element in the XML
	    // document column, and the first match is cast to text, so the id is bound as a string to
	    // ?0.
	    List<?> results = HibernateSQLQueryHelper.createSQLQuery(getCurrentSession(),
	            "select document_id from mdm_metadata_site where cast((xpath('/ECMFSpec/@originalDocumentId', document))[1] as text) = ?0",
	            String.valueOf(id.getId())).list();
        List<TTVId> copyIDs = new ArrayList<TTVId>();
        for (Object assetID : results)
        {
             // Each row holds one numeric document_id, which is turned into a long and then a
             // TTVId.
             TTVId ttvId = IdentifierFactory.getTTVIdentifier(((Number) assetID).longValue());
             copyIDs.add(ttvId);
        }
	    return copyIDs;
	}

	// The original id that the stored copy's document records; null when it is no stored copy.
	@Transactional
    public TTVId getOriginalAssetId(TTVId copiedAssetId)
    {
	    // The attribute is cast to text and then to numeric, so the row comes back as a Number; a
	    // row whose document has no such attribute yields SQL null.
	    List<?> results = HibernateSQLQueryHelper.createSQLQuery(getCurrentSession(),
	            "select cast(cast((xpath('/ECMFSpec/@originalDocumentId', document))[1] as text) as numeric) from mdm_metadata_site where document_id = ?0",
	            copiedAssetId.getId()).list();
        TTVId originalId = null;
        // No matching row means no document with that id, and null is returned.
        if (!results.isEmpty())
        {
          originalId = IdentifierFactory.getTTVIdentifier(((Number) results.get(0)).longValue());
        }
        return originalId;
    }

	@Transactional
	public Map<String, List<String>> getAllCustomFieldNames() {
		Map<String, List<String>> cfs = new HashMap<String, List<String>>();
		
		CustomFieldPersistenceService cfDao = new CustomFieldPersistenceService();
        cfDao.setTemplate(getTemplate());
		
        List<CustomFieldGroup> grps = cfDao.getAllGroups();
        for (CustomFieldGroup g : grps) {
        	String assetPath = g.getAssetPath();
        	List<String> names = cfs.get(assetPath);
        	if (names == null) {
        		names = new ArrayList<String>();
        	}
        	List<CustomField> cflds = g.getCustomFieldList();
        	for (CustomField cfld : cflds) {
        		names.add(cfld.getName());
        	}
        	cfs.put(assetPath, names);
        	
        	// Add the same group but with series swapped in for the package
        	if (assetPath.startsWith("PACKAGE/")) {
        		// The aliased paths point at the same list object, so names added later under
        		// either path show under both.
        		cfs.put(assetPath.replace("PACKAGE/", "SERIES/"), names);
        	}
        	if (assetPath.startsWith("PACKAGE/POSTER")) {
        		// For example, PACKAGE/POSTER/X is also put under SERIES/POSTER/X by the earlier
        		// check and under SERIES/SEASON/POSTER/X here.
        		cfs.put(assetPath.replace("PACKAGE/POSTER", "SERIES/SEASON/POSTER"), names);
        	}
        	if (assetPath.startsWith("PACKAGE/BOXCOVER")) {
        		cfs.put(assetPath.replace("PACKAGE/BOXCOVER", "SERIES/SEASON/BOXCOVER"), names);
        	}
        }
		return cfs;
	}

	@Transactional
	public void validateAssetKeys(Asset asset) throws MetadataException
	{
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
		// Checks the asset's keys for persistence without writing anything.
		akHandler.validateForPersistence(asset);
	}

	public Session getCurrentSession() 
	{
		// The callback returns the native session that the template is managing, which the SQL
		// queries above run on.
		return (Session)getTemplate().executeWithNativeSession(
				new HibernateCallback<Session>() {
					public Session doInHibernate(Session session) {
						return session;
					}
	    });		
	}

	@Transactional
	public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException
	{
	    PgFieldAllIndexInfo work = new PgFieldAllIndexInfo();
	    Session session = null;
	    try {
	        // A separate session is opened from the session factory, not the template's current
	        // one, and it is closed in the finally block whatever happens.
	        session = template.getSessionFactory().openSession();
	        session.doWork(work);
	    } catch (Exception ex) {
	        logger.error(ex);
	        // Only the message is carried into the MetadataException.
	        throw new MetadataException(ex.getMessage());
	    } finally {
	        if (session != null) {
	            session.close();
	        }
	    }
	    // The map is filled by the JDBC work run through doWork.
	    return work.getAllIndexFieldsMap();
	}

	@Transactional
	public String createUniqueIndex(String specAlias, Collection<String> ttvPaths) {
		// Index creation and removal are delegated to assetIdDAO.
		return assetIdDAO.createUniqueIndex(specAlias, ttvPaths);
	}
	
	@Transactional
	public void dropIndexes(Set<String> indexNames) {
		assetIdDAO.deleteIndexes(indexNames);
	}
	
	private IdDAO assetIdDAO;

	public void setDocumentDAO(IDocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}
}

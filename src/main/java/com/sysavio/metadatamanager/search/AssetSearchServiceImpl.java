/*
 * Answers metadata searches in three ways: key maps go to AssetKeyHandler; expression trees become
 * SQL through the dialect's query builder from QueryBuilderFactory and run over JDBC; and field
 * lookups run a built xpath query on the main or revision table. The JDBC paths wrap their
 * statements in Hibernate Work objects and run them through doWork, which opens a fresh session
 * each time. The first column of every row is collected into a list.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.DocumentDAOHelper;
import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * The implementation of AssetSearchService
 */
public class AssetSearchServiceImpl implements AssetSearchService {

	private HibernateTemplate hibernateTemplate;
	/**
	 * Supplies the Oracle or PostgreSQL query builder, chosen by dialect on each call.
	 */
	private QueryBuilderFactory queryBuilderFactory;
	
	
	/**
	 * Handed to every new AssetKeyHandler that the key map searches create.
	 */
	private IdDAO assetIdDAO;
		
	private static final Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);
	
	
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
		this.queryBuilderFactory = queryBuilderFactory;
	}
	
	
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	
	public void setAssetIdDAO(IdDAO assetIdDAO) {
		this.assetIdDAO = assetIdDAO;
	}
	
	// Executes the query and returns the IDs.
	private List<Long> executeQuery(final String queryStr) {
		final List<Long> ids = new ArrayList<Long>();
		// The list is filled from inside the Work, so it must be final for the anonymous class to
		// reach it. Closing the statement also closes its result set, and a NULL id reads as 0.
		Work work = new Work() {
	
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {					
					ResultSet results = statement.executeQuery();
					while (results.next()){
						ids.add(results.getLong(1));
					}
				}
				finally {
					if (statement != null){
						statement.close();
					}
				}
			}
		};
		
		doWork(work);
		return ids;
		
	}
	
	
	private void doWork(Work work) {
		// A new session is opened for each piece of work rather than using the current one. On a
		// runtime failure the query is cancelled, a failure to cancel is only logged, and the
		// original exception is rethrown; the session is closed in every case.
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);		
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
				logger.error(e1);
			}
			throw e;
		} finally {
			session.close();
		}
		
	}

	
	
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, readOnly=true)
	public List<Document> search(SearchCriteria assetKeyMap) {
		// The ASSET_ID entry, under key "id", short-cuts the search; its value must parse as a
		// long, or Long.valueOf throws NumberFormatException.
		String documentId = assetKeyMap.get(AssetSearchKey.ASSET_ID.toString());
		if (documentId != null) {
			// A TTV id names its document itself; it has no asset keys.
			return DocumentDAOHelper.getDocuments(hibernateTemplate.getSessionFactory().getCurrentSession(),
					"SELECT XMLSERIALIZE(content document as text) FROM mdm_metadata WHERE document_id = ?",
					Long.valueOf(documentId));
		}
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
		
		Long start = System.currentTimeMillis();
		List<Document> docs = akHandler.searchForFullDoc(assetKeyMap);		
		   
		if (logger.isDebugEnabled()) {
			logger.debug("searchForFullDoc t=" + (System.currentTimeMillis() - start) + " ms");
		}
		
		
		return docs;		
	}


	@Override
	public Collection<Long> searchForDocId(SearchCriteria keyMap) {
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
		
		Long start = System.currentTimeMillis();				
		Collection<Long> ids = akHandler.searchForDocId(keyMap);		
		if (logger.isDebugEnabled()) {
			logger.debug("searchForDocId t=" + (System.currentTimeMillis() - start) + " ms");
		}				
		return ids;
				
	}
	
	
	@Override
	public Collection<Long> searchForDocId(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions) {
		// Either condition may be null, as the interface allows; the ids come back in the order
		// the generated query returns them.
		String queryStr = queryBuilderFactory.getAssetSearchQueryBuilder().buildQuery(condition, onlyOriginals, generalConditions);
		logger.debug(queryStr);
		return executeQuery(queryStr);
	}

	@Override
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		// Same lookup as getFieldValues, but against the revision table.
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}
	

	@Override
	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}

	
	
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {
		
		// The table name is passed to the query builder as text; each row's first column becomes
		// one value, with NULL kept as null.
		String queryStr = queryBuilderFactory.getAssetSearchQueryBuilder().buildGetFieldValuesQuery(path, documentId, tableName);
		logger.debug(queryStr);
		final List<String> results = new ArrayList<String>();
				
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);				
				try {
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()){
						results.add(resultSet.getString(1));
					}
				}
				finally {
					if (statement != null){
						statement.close();
					}
				}	
			}
		};
		
			
		doWork(work);
		return results;
		
	}
	
	
}

/*
 * Stores identifier keys as JSON rows in the mdm_asset_identifier table, one row per asset, and
 * queries or removes those rows through the current Hibernate session. saveKeys writes a row that
 * holds the root asset id as document_id, the asset id and the keys JSON. checkKeys, getDocumentId
 * and getDocuments search those rows with a SearchCriteria. createUniqueIndex finds asset groups
 * that share the same values at the given JSON paths, logs the titles involved, and deletes every
 * row in a group except the one with the lowest asset id. It then builds the unique index, so
 * duplicates must be gone before that step.
 */
package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.DocumentDAOHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.sql.AbstractSQLBuilder;
import com.sysavio.metadatamanager.sql.HibernateSQLQueryHelper;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.postgresql.util.PGobject;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class IdDAO {

	/**
	 * Every method reads the current session from this template's session factory, so setTemplate
	 * must run before any other call.
	 */
	private HibernateTemplate template;
	public static String assetKeyTable = "mdm_asset_identifier";
	public static String documentIdColumn = "document_id";
	public static String assetIdColumn = "asset_id";
	public static String keysJsonColumn = "keys";
	private static final Logger logger = Logger.getLogger( IdDAO.class );
	
	/**
	 * Prefix for the unique index names; createUniqueIndex appends the spec alias, so "abc" gives
	 * "idx_unique_mdm_identifier_abc".
	 */
	public static String assetKeyTableUniqueIndexName = "idx_unique_mdm_identifier_";
	public static final String WARNING_MSG  = "Below title(s) have duplicate identifiers, please take action to correct them: ";

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	/**
	 * A SELECT 1 with the criteria' conditions, so this is true as soon as one stored row matches.
	 */
	@Transactional
	public boolean checkKeys(SearchCriteria criteria) {
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getAssetUniquenessQuery(criteria);

		Session session = template.getSessionFactory().getCurrentSession();
		org.hibernate.query.NativeQuery query = HibernateSQLQueryHelper.createSQLQuery(session, selectBuilder.build(), criteria.getValueList());
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);

		return !list.isEmpty();
	}

	/**
	 * Sends every map entry in one JDBC batch; each map value must be a JSON text, because it is
	 * sent as a json-typed PGobject into the keys column.
	 */
	public void saveKeys(Map<Asset, String> data) {
		AbstractSQLBuilder insertBuilder = PgQueryBuilder.getInsertAssetKeyQuery();
		
		Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(new Work() {
			
			@Override
			public void execute(Connection connection) throws SQLException {
				try (java.sql.PreparedStatement ps = connection.prepareStatement(insertBuilder.build())){
					Set<Asset> assets = data.keySet();
					for(Asset asset : assets) {
						PGobject dataObject = new PGobject();
						dataObject.setType("json");
						dataObject.setValue(data.get(asset));
						
						// A root asset files its keys under its own id; a child files them under
						// its root's id, which is what deleteKeys later matches on.
						Asset root = asset.getRoot() != null ? asset.getRoot() : asset;
						ps.setLong(1, root.getId());
						ps.setLong(2, asset.getId());
						ps.setObject(3, dataObject);
						ps.addBatch();
					}
					ps.executeBatch();
				}	
			}
		});
	}

	/**
	 * Removes every row whose document_id is the given id, which covers the root and all child
	 * assets that saveKeys stored under that root.
	 */
	@Transactional
	public void deleteKeys(Long rootAssetId) {
		AbstractSQLBuilder deleteBuilder = PgQueryBuilder.getDeleteAssetKeyByDocumentIdQuery();
		Session session = template.getSessionFactory().getCurrentSession();
		org.hibernate.query.NativeQuery query = HibernateSQLQueryHelper.createSQLQuery(session, deleteBuilder.build(), rootAssetId);
		query.executeUpdate();
	}

	/**
	 * Returns the document_id of each matching row, so a document with several matching assets
	 * appears once per row.
	 */
	@Transactional
	public List<Long> getDocumentId(SearchCriteria criteria){
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getDocumentIdQuery(criteria);

		Session session = template.getSessionFactory().getCurrentSession();
		org.hibernate.query.NativeQuery query = HibernateSQLQueryHelper.createSQLQuery(session, selectBuilder.build(), criteria.getValueList());
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);
		return castBigDecimalToLong(list); 
	}
	
	/**
	 * longValue drops any fraction; the values are whole ids.
	 */
	private List<Long> castBigDecimalToLong(List<BigDecimal> list){
		List<Long> castList = new ArrayList<Long>(); 
		for(BigDecimal item: list) {
			castList.add(item.longValue()); 
		}
		return castList; 
	}

	public List<Document> getDocuments(SearchCriteria criteria){
		String sql = PgQueryBuilder.getFullDocumentQuery(criteria).build();
		logger.info("Asset search:Search for Full Doc query = " + sql);		
		return DocumentDAOHelper.getDocuments(template.getSessionFactory().getCurrentSession(), sql);
	}

	/**
	 * Returns the comma-joined title id groups of the duplicates, or an empty string when there
	 * were none, so callers can show the same text that is logged.
	 */
	public String createUniqueIndex(String specAlias, Collection<String> ttvPaths) {
		logger.debug("Now handling spec : " + specAlias);
		String displayMsg = "";
		List<BigDecimal[]> duplicateAssetIds = getDuplicateAssetId(ttvPaths);
		if(!duplicateAssetIds.isEmpty()) {
			// Runs before the deletions because the title lookup joins through the identifier rows
			// that are about to be removed.
			Set<Set<Long>> titleIds = getTitleIdsByAssetIds(duplicateAssetIds);
			displayMsg = getDisplayTitleIdMessage(titleIds);
			logger.warn(WARNING_MSG + displayMsg);
			
			// Index 0 of each group is kept, so for a group [3,7,9] the rows for assets 7 and 9
			// are deleted.
			List<Long> toBeRemovedAssetIds = getToBeRemovedAssetIds(duplicateAssetIds);
			logger.info("Following Asset Id(s) are duplicate and will be removed: " + toBeRemovedAssetIds);
			deleteAssetKeyByAssetIds(toBeRemovedAssetIds);
		}
		
		String indexName = assetKeyTableUniqueIndexName + specAlias;
		addUniqueIndex(indexName, ttvPaths);
		return displayMsg;
	}
	
	/**
	 * For groups {1,2} and {5} this gives "[1,2],[5]"; the order of the groups follows the
	 * HashSet.
	 */
	private String getDisplayTitleIdMessage(Set<Set<Long>> idSet) {
		List<String> resultMsg = new ArrayList<>();
		for(Set<Long> ids: idSet) {
			final String sb = "[" + StringUtils.join(ids, ",") + "]";
			resultMsg.add(sb);
		}
		return StringUtils.join(resultMsg, ",");
	}

	private List<Long> getToBeRemovedAssetIds(List<BigDecimal[]> duplicateList) {
		List<Long> toBeRemoved = new ArrayList<>();
		for(BigDecimal[] assetIdArray: duplicateList) {
			// Starts at 1 because executeQueryForArray sorted each array ascending, so element 0,
			// the lowest asset id, is the row kept.
			for(int i = 1; i < assetIdArray.length; i ++) {
				toBeRemoved.add(assetIdArray[i].longValue());
			}
		}
		return toBeRemoved;
	}

	private Set<Set<Long>> getTitleIdsByAssetIds(List<BigDecimal[]> assetIds) {
		Set<Set<Long>> titleIdsSet = new HashSet<>();
		// Sorts the caller's list in place by group size, smallest first; the removal step reads
		// only set membership, so its result does not depend on this order.
		assetIds.sort(Comparator.comparingInt(o -> o.length));
		GetAllTitleListOperator operator = new GetAllTitleListOperator();
		for(BigDecimal[] ids : assetIds) {
			// A TreeSet, so title ids shared by several assets in the group appear once and in
			// ascending order.
			Set<Long> titleIds = new TreeSet<>();
			for(BigDecimal id : ids) {
				titleIds.addAll(getTitleIdByAssetId(id));
			}
			operator.addTitleIdListIntoResultSet(titleIdsSet, titleIds);
		}
		return titleIdsSet;
	}

	/**
	 * Joins the asset's identifier row to pmm_title via document_id, so the result lists every
	 * title whose mdmdocid is that asset's document id.
	 */
	@Transactional
	public List<Long> getTitleIdByAssetId(BigDecimal id){
		
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getTitleIdFromAssetIdQuery();
		
		Session session = template.getSessionFactory().getCurrentSession();
		org.hibernate.query.NativeQuery query = HibernateSQLQueryHelper.createSQLQuery(session, selectBuilder.build(), id);
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);
		return castBigDecimalToLong(list); 
	}
	
	/**
	 * Each element holds the asset ids of one group of rows with equal, non-empty values at all
	 * the given paths.
	 */
	@Transactional
	public List<BigDecimal[]> getDuplicateAssetId(Collection<String> ttvPaths){
		
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getDuplicateAssetIdQuery(ttvPaths);
		
		return executeQueryForArray(selectBuilder.build()); 
	}
	
	@Transactional
	public void deleteAssetKeyByAssetId(Long assetId) {
		
		AbstractSQLBuilder deleteBuilder = PgQueryBuilder.getDeleteAssetKeyByAssetIdQuery();
		Session session = template.getSessionFactory().getCurrentSession();
		org.hibernate.query.NativeQuery query = HibernateSQLQueryHelper.createSQLQuery(session, deleteBuilder.build(), assetId);
		query.executeUpdate();
	}
	
	/**
	 * Issues one delete per id; an empty list issues none.
	 */
	public void deleteAssetKeyByAssetIds(List<Long> toBeRemovedAssetIds) {
		for(Long toBeRemoved : toBeRemovedAssetIds) {
			deleteAssetKeyByAssetId(toBeRemoved);
		}	
	}
	
	private List<BigDecimal[]> executeQueryForArray(String queryStr) {
		List<BigDecimal[]> ids = new ArrayList<>();
		Work work = conn -> {
			try (PreparedStatement statement = conn.prepareStatement(queryStr)){
				ResultSet results = statement.executeQuery();
				while(results.next()) {
					Array array = results.getArray(1);
					// The cast expects the driver to return the aggregated ids as BigDecimal
					// values.
					BigDecimal[] assetIds = (BigDecimal[]) array.getArray();
					// Sorting here sets the rule that element 0 is the lowest id, which
					// getToBeRemovedAssetIds depends on.
					Arrays.sort(assetIds);
					ids.add(assetIds);
				}	
			}
		};
		Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);
		return ids;
	}

	private void addUniqueIndex(final String indexName, final Collection<String> ttvPaths) {
		final String sql = PgQueryBuilder.getCreateUniqueIndexOnIdentifiersQuery(indexName, ttvPaths);
		logger.debug(sql);
		Work work = conn -> {
			try (PreparedStatement ps = conn.prepareStatement(sql)){
				ResultSet rs = ps.executeQuery();
				// Reads just the first row's first column, the database function's return code; a
				// failure is logged and not thrown, so the caller still gets its message back.
				if(rs.next()) {
					int value = rs.getInt(1);
					if(value != 0) { // value == 0 means run successfully
						logger.warn("Create unique index is NOT successful, please check wfs.install_table for details.");
					}
				}
			}
		};
		
		final Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);	
	}
		
	/**
	 * Each name is formatted straight into the statement; "if exists" makes names without a
	 * matching index a no-op.
	 */
	public void deleteIndexes(final Set<String> indexNames) {
		Work work = conn -> {
			String dropIndexSql = "drop index if exists %s";
			try (java.sql.Statement st = conn.createStatement()){

				for (String name : indexNames) {
					st.execute(String.format(dropIndexSql, name));
				}
			}
		};
		
		final Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);
	}
	
}

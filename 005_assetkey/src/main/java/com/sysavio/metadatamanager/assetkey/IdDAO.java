package com.sysavio.metadatamanager.assetkey;

import com.edb.util.PGobject;
import com.sysavio.metadatamanager.DocumentDAOHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.classic.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.w3c.dom.Document;

public class IdDAO {

	private HibernateTemplate template;
	
	public static String assetKeyTable = "mdm_asset_identifier";
	public static String documentIdColumn = "document_id";
	public static String assetIdColumn = "asset_id";
	public static String keysJsonColumn = "keys";
	private static final Logger logger = Logger.getLogger(IdDAO.class);
	
	/**
	 * @param template the template to set
	 */
	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	public boolean checkKeys(SearchCriteria searchCriteria) {
		boolean exist = false;
		
		PgQueryBuilder builder = new PgQueryBuilder();
		String sql = builder.sqlForAssetUniquenessQuery(searchCriteria);
		//TODO:replace with hibernate method
		exist = executeQuery(sql).size() > 0;
		logger.debug("--------- Asset key uniqueness query="+ sql);
		return exist;
	}
	
	public void saveKeys(Map<Asset,String> data) {
		executeUpdate(data);
	}
	
	public void deleteKeys(Long rootAssetId) {
		// should this be hibernate or sql?
		executeDelete(rootAssetId);
	}

	public List<Long> getDocumentId(SearchCriteria searchCriteria) {
		List<Long> result = null;
		PgQueryBuilder builder = new PgQueryBuilder();
		String sql = builder.sqlForDocumentIdQuery(searchCriteria);
		//TODO:replace with hibernate method
		result = executeQuery(sql);
		logger.debug("--------- Asset search:Search for Doc Id query="+ sql);
		//TODO: count if > then throw exception
		return result;
	}
	
	public List<Document> getDocuments(SearchCriteria searchCriteria) {
		List<Document> result = null;
		
		PgQueryBuilder queryBuilder = new PgQueryBuilder();
		String sql = queryBuilder.sqlForFullDocumentQuery(searchCriteria);
		Session session = template.getSessionFactory().getCurrentSession();
		result = DocumentDAOHelper.getDocuments(session, sql);
		logger.debug("--------- Asset search:Search for Full Doc query="+ sql);
		return result;
		
	}
	
	private List<Long> executeQuery(final String queryStr) {
		final List<Long> ids = new ArrayList<Long>();

		Work work = new Work() {
			public void execute(Connection c) throws SQLException {
				PreparedStatement statement = c.prepareStatement(queryStr);
				try {
					ResultSet results = statement.executeQuery();
					while (results.next()) {
						ids.add(results.getLong(1));
					}
				} finally {
					if (statement != null) statement.close();
				}
			}
		};

		doWork(work);
		
		return ids;
	}
	
	private void executeUpdate(final Map<Asset,String> data) {
			Work work = new Work() {
				public void execute(Connection c) throws SQLException {
					PreparedStatement ps = null;
					StringBuilder sb = new StringBuilder();
					sb.append("insert into ");
					sb.append(assetKeyTable);
					sb.append("(");
					sb.append(documentIdColumn);
					sb.append(",");
					sb.append(assetIdColumn);
					sb.append(",");
					sb.append(keysJsonColumn);
					sb.append(")");
					sb.append(" values (?,?,?)");

					ps = c.prepareStatement(sb.toString());
					Set<Asset> assets = data.keySet();
					try {
						for (Asset asset : assets) {
							PGobject dataObject = new PGobject();
							dataObject.setType("json");
							dataObject.setValue(data.get(asset));

							Asset root = asset.getRoot() != null ? asset.getRoot() : asset;
							ps.setLong(1, root.getId());
							ps.setLong(2, asset.getId());
							ps.setObject(3, dataObject);
							ps.addBatch();
						}
						ps.executeBatch();
					} finally {
						if (ps != null) ps.close();
					}
				}
			};
			
			doWork(work);
	}
	
	private void executeDelete(final Long rootAssetId) {
		Work work = new Work() {
			public void execute(Connection c) throws SQLException {
				PreparedStatement ps = null;
				StringBuilder sb = new StringBuilder();
				sb.append("delete from ");
				sb.append(assetKeyTable);
				sb.append(" where ");
				sb.append(documentIdColumn);
				sb.append("=?");

				ps = c.prepareStatement(sb.toString());
				try {
					ps.setLong(1,rootAssetId);
					ps.execute();
				} finally {
					if (ps != null) ps.close();
				}
			}
		};
		doWork(work);
	}
	
	private void doWork(Work work){
		org.hibernate.Session session = template.getSessionFactory().getCurrentSession();
		try {
			session.doWork(work);
		} catch (RuntimeException re) {
			 try{session.cancelQuery();}
			 catch (Exception ex1) {}
			throw re;
	    }
			
	}
}

/*
 * Replaces the stored XML of one metadata document in the master table when isOriginal is true, or
 * in the copy table otherwise. When isNewRevision is set, the current row is first copied into the
 * revision table, so the prior content is kept before being overwritten. The document is
 * serialized once in the constructor, and that same string is both written and returned by
 * getXMLString.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;
import org.w3c.dom.Document;

public class UpdateMetadata 
			implements Work {
	private static final String SQL_COMMON_1 = "]\' PASSING object_value AS \"p\")";
	protected static final Logger logger  = Logger.getLogger(MetadataManagerDAOImpl.class);
	protected String strXml;
	protected Document ecmfDoc;
	protected long documentId;
	protected boolean isNewRevision;
	protected boolean isOriginal;
	
	public UpdateMetadata (long documentId, Document ecmfDoc, boolean isNewRevision, boolean isOriginal)
			throws MetadataException {
		this.ecmfDoc = ecmfDoc;
		this.documentId = documentId;
		this.isNewRevision = isNewRevision;
		this.isOriginal = isOriginal;
		this.strXml = Utils.serialize(ecmfDoc);
		// A null or empty serialization is refused here, before any database work.
		if (this.strXml == null || this.strXml.isEmpty())
			throw new MetadataException("Error: Empty Document");
	}
	
	protected String getInsertSelectSql (long documentId) {
		// A null result tells execute to skip the archive step.
		if (!isNewRevision)
			return null;
		StringBuilder s = new StringBuilder("INSERT into ");
		s.append(MDMTable.REVISION.getTableName());
		s.append(" (object_value)");
		s.append(" select object_value from ");
		s.append(isOriginal ? MDMTable.MASTER.getTableName(): MDMTable.COPY.getTableName());
		s.append(" mdm");
		// For documentId 42 from the copy table this yields ECMFSpec[@documentId=42] over
		// mdm.object_value, the alias given to the source table.
		s.append(" WHERE XMLExists(\'$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append("]\' PASSING mdm.object_value AS \"p\")");
		return s.toString();
	}
	
	protected String getUpdateSql () {
		StringBuilder s = new StringBuilder("UPDATE ");
		if (isOriginal)
			s.append(MDMTable.MASTER.getTableName());
		else
			s.append(MDMTable.COPY.getTableName()); 
		s.append(" SET object_value = ? ");
		s.append(" WHERE XMLExists(\'$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append(SQL_COMMON_1);
		return s.toString();
	}
	
	@Override
	public void execute(Connection con) throws SQLException {
		// The copy has to run before the update; in the reverse order the revision table would
		// receive the new content instead of the old.
		String insSelSql = getInsertSelectSql (this.documentId);
		if (StringUtils.isNotEmpty(insSelSql))
			exeInsertSelect (con, insSelSql);
		exeUpdate(con);
	}
	
	protected void exeUpdate (Connection con) throws SQLException {
		PreparedStatement st = null;
		SQLXML xmlObj = null;
		try {
			String updSql = getUpdateSql ();
			logger.debug(updSql);
			st = con.prepareStatement (updSql);
			xmlObj = con.createSQLXML();
			xmlObj.setString(strXml);

			st.setSQLXML (1, xmlObj);
			st.executeUpdate();
		} finally {
			// Freed and closed in finally, so both are released even if the update throws.
			if (xmlObj != null)
				xmlObj.free();
			
			if (st != null)
				st.close();
		}
	}
	
	protected void exeInsertSelect (Connection con, String insSelSql) throws SQLException {
			logger.debug(insSelSql);
			try (PreparedStatement st = con.prepareStatement(insSelSql)) {
				st.execute();
			}
	}
	
	public String getXMLString () {
		return this.strXml;
	}
}

/*
 * Removes a stored metadata document while keeping a copy of it. The rows whose ECMFSpec
 * documentId matches are first copied into the revision table. They are then deleted from the
 * master table when isOriginal is true, or from the copy table otherwise.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;

public class DeleteMetadata 
			implements Work {
	protected long documentId;
	protected boolean isOriginal;
	private static final String SQL_COMMON_1 = "]\' PASSING object_value AS \"p\")";
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);

	public DeleteMetadata (boolean isOriginal, long documentId) {
		this.documentId = documentId;
		this.isOriginal = isOriginal;
	}
	
	protected String getInsertSql (long documentId) {
		StringBuilder s = new StringBuilder("INSERT into ");
		s.append(MDMTable.REVISION.getTableName());
		s.append(" (object_value)");
		s.append(" select object_value from ");
		if (isOriginal)
			s.append(MDMTable.MASTER.getTableName());
		else
			s.append(MDMTable.COPY.getTableName());
		s.append(" mdm");
		s.append(" WHERE XMLExists(\'$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append("]\' PASSING mdm.object_value AS \"p\")");
		return s.toString();
	}
	
	protected String getDeleteSql (long documentId) {
		StringBuilder s = new StringBuilder("DELETE from ");
		if (isOriginal)
			s.append(MDMTable.MASTER.getTableName());
		else
			s.append(MDMTable.COPY.getTableName());
		s.append(" WHERE XMLExists(\'$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append(SQL_COMMON_1);
		return s.toString();
	}
	
	@Override
	public void execute(Connection con) throws SQLException {
		// The copy must run before the delete; in the reverse order the rows would already be gone
		// and nothing would reach the revision table.
		String insSelSql = getInsertSql (this.documentId);
		logger.debug(insSelSql);
		try (PreparedStatement st = con.prepareStatement(insSelSql)) {
			st.execute();
		}
		
		String delSql = getDeleteSql (this.documentId);
		logger.debug(delSql);
		try (PreparedStatement st = con.prepareStatement(delSql)) {
			st.execute();
		}
	}

}

/*
 * Updates a stored metadata document in PostgreSQL. getInsertSelectSql gives the statement that
 * copies the current master or copy row into the revision table, or null when isNewRevision is
 * false. exeUpdate replaces the document column with the inherited XML text strXml, bound as
 * SQLXML.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.oracle.UpdateMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.w3c.dom.Document;

public class PgUpdateMetadata extends UpdateMetadata {

	
	public PgUpdateMetadata(long documentId, Document ecmfDoc, boolean isNewRevision, boolean isOriginal) throws MetadataException {
		super(documentId, ecmfDoc, isNewRevision, isOriginal);		
	}
		

	protected String getInsertSelectSql(long documentId) {
		
		if (isNewRevision==false){			
			return null;
		}
		
		StringBuilder s = new StringBuilder("INSERT into ");	
		s.append(MDMTable.REVISION.getTableName());
		s.append(" (document_id, revision, document)");
		// This is the same copy that is made on delete: the revision number is the first xpath
		// match of /ECMFSpec/@revision, cast through text to numeric(19,0).
		s.append(" select document_id, (xpath('/ECMFSpec/@revision',document))[1]::text::numeric(19,0), document from ");
		s.append(isOriginal ? MDMTable.MASTER.getTableName() : MDMTable.COPY.getTableName());
		s.append(" mdm");		
		s.append(" WHERE mdm.document_id="); 
		s.append(documentId);
		return s.toString();		
	}
	
	
	protected String getUpdateSql() {
		StringBuilder s = new StringBuilder("UPDATE ");	
		s.append(isOriginal ? MDMTable.MASTER.getTableName() : MDMTable.COPY.getTableName());
		// The document is a bound parameter, while the id is appended as a long, so only the XML
		// passes through setSQLXML.
		s.append(" SET document = ? WHERE document_Id="); 
		s.append(documentId);
		return s.toString();		
	}

	protected void exeUpdate(Connection con) throws SQLException {
		String updSql = getUpdateSql();
		logger.debug(updSql);
		
		PreparedStatement st = null;
		SQLXML xmlObj = null;

		try {
			st = con.prepareStatement(updSql);	
			xmlObj = con.createSQLXML();

			xmlObj.setString(strXml);
			st.setSQLXML(1, xmlObj);

			st.executeUpdate();

		} finally {
			if (xmlObj != null) {
				xmlObj.free();
			}

			if (st != null) {
				st.close();
			}
		}		
				
	}
		
}

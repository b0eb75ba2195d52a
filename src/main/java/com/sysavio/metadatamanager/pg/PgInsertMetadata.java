/*
 * Inserts a new metadata document into PostgreSQL: getSql picks the master or copy table by
 * isOriginal, and execute binds the document id, read from the root element's documentId
 * attribute, and the inherited XML text strXml as an SQLXML value.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.oracle.InsertMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.w3c.dom.Document;

public class PgInsertMetadata extends InsertMetadata  {

	
	public PgInsertMetadata(boolean isOriginal, Document ecmfDoc) throws MetadataException {
		super(isOriginal, ecmfDoc);
	}
	
	protected String getSql() {
		StringBuilder s = new StringBuilder("INSERT into ");	
		if (isOriginal){
			s.append(MDMTable.MASTER.getTableName());
		}
		else {
			s.append(MDMTable.COPY.getTableName());
		}				
		s.append("(document_id, document) VALUES (?,?)");
		return s.toString();		
	}	
	
	
	public void execute(Connection con) throws SQLException {
		PreparedStatement st = null;
		SQLXML xmlObj = null;

		try {
			String sql = getSql();
			logger.debug(sql);
			st = con.prepareStatement(sql);
			String docId = ecmfDoc.getDocumentElement().getAttribute("documentId");			
			// A documentId attribute that is not a number makes parseLong throw
			// NumberFormatException before the statement runs.
			st.setLong(1, Long.parseLong(docId));
			xmlObj = con.createSQLXML();

			xmlObj.setString(strXml);
			st.setSQLXML(2, xmlObj);

			st.execute();

		} finally {
			// The SQLXML is freed before the statement is closed, whether or not execution failed.
			if (xmlObj != null) {
				xmlObj.free();
			}
			
			if (st != null) {
				st.close();
			}
		}
	}
	
}

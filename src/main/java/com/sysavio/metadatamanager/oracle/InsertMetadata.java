/*
 * Stores a new metadata document as one row in the master table when isOriginal is true, or in the
 * copy table otherwise. The document is serialized once in the constructor, which rejects null,
 * empty or whitespace-only text. That same string is bound as SQLXML on insert and returned by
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

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;
import org.springframework.util.StringUtils;
import org.w3c.dom.Document;

public class InsertMetadata 
			implements Work {
	protected Document ecmfDoc;
	protected boolean isOriginal;
	protected String strXml;
	protected static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);	
	
	public InsertMetadata (boolean isOriginal, Document ecmfDoc) throws MetadataException {
		this.ecmfDoc = ecmfDoc;
		this.isOriginal = isOriginal;
		// Serializing here, before any database work, makes an unusable document fail at
		// construction rather than during execute.
		strXml = Utils.serialize(ecmfDoc);
		if (!StringUtils.hasText(strXml))
			throw new MetadataException("Error: Empty Document");
	}
	
	protected String getSql () {
		StringBuilder s = new StringBuilder ("INSERT into ");
		if (isOriginal)
			s.append(MDMTable.MASTER.getTableName());
		else
			s.append(MDMTable.COPY.getTableName());
		s.append(" VALUES (?)");
		return s.toString();
	}

	@Override
	public void execute(Connection con) throws SQLException {
		PreparedStatement st = null;
		SQLXML xmlObj = null;
		try {
			String sql = getSql ();
			logger.debug(sql);
			st = con.prepareStatement(sql);
			xmlObj = con.createSQLXML();
			xmlObj.setString(strXml);

			st.setSQLXML (1, xmlObj);
			st.execute();
		} finally {
			// The SQLXML is freed and the statement closed in finally, so both are released even
			// when the insert fails.
			if (xmlObj != null)
				xmlObj.free();
			
			if (st != null)
				st.close();
		}
	}
	
	public String getXMLString () {
		return this.strXml;
	}
}

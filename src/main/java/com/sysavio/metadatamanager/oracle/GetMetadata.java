/*
 * Reads metadata XML from the database and parses each returned row into a DOM Document, collected
 * in order for getDocuments. One constructor builds a query on a metadata table for a document id,
 * adding a revision for the revision table. The other takes caller SQL and its parameters. execute
 * must run before getDocuments returns anything, and each run appends to the same list.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class GetMetadata 
		implements Work {
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private static final String SQL_COMMON_1 = "]\' PASSING object_value AS \"p\")";
	protected String sql;
	protected MDMTable mdmType;
	private List<Document> docs = new ArrayList<>();
	private Object[] parameters = {};

	public GetMetadata (MDMTable mdmType, long documentId, int revision) {
		this.mdmType = mdmType;
		buildSql (documentId, revision);
	}

	/**
	 * The SQL must return the XML text in its first column, either as a CLOB or as a string type;
	 * the parameters are the values of its ? placeholders in order.
	 */
	public GetMetadata (String sql, Object... parameters) {
		this.sql = sql;
		this.parameters = parameters;
	}

	protected void buildSql (long documentId, int revision) {
		StringBuilder s = new StringBuilder("SELECT XMLSERIALIZE(content x.OBJECT_VALUE as clob no indent) FROM ");
		s.append(mdmType.getTableName() + " x");
		s.append(" WHERE XMLExists(\'$p/ECMFSpec[@documentId=");
		s.append(documentId);
		if (mdmType == MDMTable.REVISION) {
			s.append(" and @revision=");
			s.append(revision);
		}
		s.append(SQL_COMMON_1);
		this.sql = s.toString();
	}
	
	@Override
	public void execute(Connection con) throws SQLException {
		DocumentBuilder builder = null;
		logger.debug(sql);
		try {
			try (PreparedStatement st = con.prepareStatement(sql)) {
				for (int i = 0; i < parameters.length; i++) {
					st.setObject(i + 1, parameters[i]);
				}
				try (ResultSet rs = st.executeQuery()) {
					builder = XmlUtil.borrowDocumentBuilder();
					ResultSetMetaData metadata = rs.getMetaData();
					// The first column's type is read once and decides, for every row, whether to
					// stream a CLOB or wrap a string; any non-CLOB type is read with getString.
					int columnType = metadata.getColumnType(1);
					
					while (rs.next()) {
						Clob c = null;
						Reader r = null;
						if (columnType == Types.CLOB) {
							c = rs.getClob(1);
							r = c.getCharacterStream();
						} else {
							r = new StringReader(rs.getString(1));
						}
						Document doc = builder.parse(new InputSource(r));
						docs.add(doc);
						// Each row's CLOB and reader are released once its document is parsed.
						if (c != null)
							c.free();
						if (r != null)
							r.close();
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and rethrown, so a failed read is not taken for an empty one.
			logger.error(e);
			throw new SQLException(e.getMessage(), e);
		}
	}
	
	public List<Document> getDocuments () {
		return this.docs;
	}
}

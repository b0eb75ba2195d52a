/*
 * Builds the PostgreSQL SELECT that reads one stored metadata document, serialized as text, from
 * the table chosen by mdmType.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

public class PgGetMetadata extends GetMetadata {

	public PgGetMetadata(MDMTable mdmType, long documentId, int revision){
		super(mdmType, documentId, revision);
	}
	
	public PgGetMetadata(String sql){
		super(sql);
	}
	
	
	protected void buildSql(long documentId, int revision) {
		
		StringBuilder s = new StringBuilder("SELECT XMLSERIALIZE(content x.document as text ) FROM ");
		s.append(mdmType.getTableName() + " x");
		s.append(" WHERE x.document_id = ");		
		s.append(documentId);

		// Only revision rows are also keyed by revision; for id 7 and revision 2 the query ends
		// with "document_id = 7 and x.revision=2", while MASTER and COPY ignore revision.
		if (mdmType == MDMTable.REVISION){			
			s.append(" and x.revision="); 		
			s.append(revision);
		}
		
		sql = s.toString();
	}

	
}

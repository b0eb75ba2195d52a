/*
 * Produces the PostgreSQL statements used when a metadata document is removed: an INSERT ...
 * SELECT that copies the row into the revision table, and a DELETE of that row. The inherited
 * isOriginal flag picks mdm_metadata or mdm_metadata_site for both.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.oracle.DeleteMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

public class PgDeleteMetadata extends DeleteMetadata {



	public PgDeleteMetadata(boolean isOriginal, long documentId) {
		super(isOriginal, documentId);		
	}
	

	protected String getInsertSql(long documentId) {
		StringBuilder s = new StringBuilder("INSERT into ");	
		s.append(MDMTable.REVISION.getTableName());
		s.append(" (document_id, revision, document)");
		// The revision column comes from the revision attribute of the ECMFSpec root: xpath
		// returns an array, [1] takes its first element, and the text is cast to numeric(19,0), so
		// a missing attribute yields NULL.
		s.append(" select document_id, (xpath('/ECMFSpec/@revision',document))[1]::text::numeric(19,0), document from ");
		if (isOriginal){
			s.append(MDMTable.MASTER.getTableName());	
		}
		else {
			s.append(MDMTable.COPY.getTableName());
		}		
		s.append(" mdm");		
		s.append(" WHERE mdm.document_id="); 
		s.append(documentId);
		return s.toString();		
	}
	
	protected String getDeleteSql(long documentId) {
		StringBuilder s = new StringBuilder("DELETE from ");	
		if (isOriginal){
			s.append(MDMTable.MASTER.getTableName());	
		}
		else {
			s.append(MDMTable.COPY.getTableName());
		}
		
		s.append(" WHERE document_Id="); 
		s.append(documentId);
		return s.toString();			
		
	}
	
}

/*
 * Looks up the original title id recorded in pmm_title for a metadata document, reading only the
 * first matching row.
 */
package com.sysavio.metadatamanager.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

public class OriginalCheckQuery implements Work {
    private long documentId;
    Long originalTitleId = null;

    public OriginalCheckQuery (long documentId) {
        this.documentId = documentId;
    }

    @Override
    public void execute(Connection con) throws SQLException {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement("select originaltitle_id from pmm_title where mdmdocid=" + documentId);
            rs = st.executeQuery();
            if (rs.next()) {
                // getLong gives 0 for SQL NULL, so a null column and a stored 0 both end as null;
                // no matching row also leaves null.
                originalTitleId = rs.getLong(1);
                if (originalTitleId == 0L)
                    originalTitleId = null;
            }
        } finally {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        }

    }

    /**
     * Null until execute has run.
     */
    public Long getOriginalTitleId () {
        return originalTitleId;
    }
}

/*
 * Assigns database ids to new assets, running as a Hibernate Work on the session's connection. One
 * statement is prepared and then executed once per asset. Each run takes the next sequence value
 * and writes it into the assets in list order.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.model.Asset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.jdbc.Work;

public class AssetIdGen implements Work {
    private List<Asset> newAssets = new ArrayList<Asset>();


    public AssetIdGen (List<Asset> newAssets) {
        this.newAssets = newAssets;
    }

    private static final String ASSET_SEQ_SQL = "select nextval('mdm_asset_seq')";

    /**
     * Subclasses can override this to draw ids from another sequence with the same loop.
     */
    protected String getSeqSql () {
    	return ASSET_SEQ_SQL;
    }

    @Override
    public void execute(Connection con) throws SQLException {
        if (newAssets.isEmpty())
            return;

        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            st = con.prepareStatement (getSeqSql());

            for (int i=0; i<newAssets.size(); i++) {
                rs= st.executeQuery();
                if (rs.next())
                    newAssets.get(i).setId(rs.getInt(1));
            }
        } finally {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        }
    }
}

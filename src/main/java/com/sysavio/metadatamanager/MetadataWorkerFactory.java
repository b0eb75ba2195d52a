/*
 * Hands out JDBC Work objects for reading and writing metadata and picks the database-specific
 * class at call time. Each create method that has two variants checks the Hibernate dialect class
 * name and returns the oracle package class when it contains "Oracle", and the Pg class for any
 * other dialect. Asset id generation and the original-check query always use a single class.
 * setHibernateTemplate must be called before any create method.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.oracle.AssetIdGen;
import com.sysavio.metadatamanager.oracle.DeleteMetadata;
import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.oracle.InsertMetadata;
import com.sysavio.metadatamanager.oracle.OriginalCheckQuery;
import com.sysavio.metadatamanager.oracle.UpdateMetadata;
import com.sysavio.metadatamanager.pg.PgDeleteMetadata;
import com.sysavio.metadatamanager.pg.PgGetMetadata;
import com.sysavio.metadatamanager.pg.PgInsertMetadata;
import com.sysavio.metadatamanager.pg.PgUpdateMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.util.List;

import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.w3c.dom.Document;

public class MetadataWorkerFactory {
    private HibernateTemplate template;
    
    public void setHibernateTemplate( HibernateTemplate template ) {
        this.template = template;
    }
    
    private boolean isOracle() {
        // Assumes the session factory is a SessionFactoryImpl; the dialect is read again on every
        // call and not cached.
        return (((SessionFactoryImpl)template.getSessionFactory()).getDialect().getClass().getName().contains("Oracle"));
    }
    
    /**
     * Both classes receive the same arguments, so callers do not depend on which database is in
     * use.
     */
    public Work createInsertMetadataWorker( boolean isRevisionTable, Document ecmfDoc ) throws MetadataException {
        if ( isOracle() )
            return new InsertMetadata( isRevisionTable, ecmfDoc );
        else
            return new PgInsertMetadata( isRevisionTable, ecmfDoc );
    }
    
    public Work createUpdateMetadataWorker( long documentId, Document ecmfDoc, boolean isNewRevision, boolean isOriginal ) throws MetadataException {
        if ( isOracle() )
            return new UpdateMetadata( documentId, ecmfDoc, isNewRevision, isOriginal );
        else
            return new PgUpdateMetadata( documentId, ecmfDoc, isNewRevision, isOriginal );
    }
    
    public Work createDeleteMetadataWorker( boolean isOriginal, long documentId ) {
        if( isOracle() )
            return new DeleteMetadata( isOriginal, documentId );
        else
            return new PgDeleteMetadata( isOriginal, documentId );
    }

    public Work createAssetIdGenWorker( List<Asset> newAssets ) {
        // The same class is used for both databases.
        return new AssetIdGen( newAssets );
    }
    
    /**
     * The return type is GetMetadata, so PgGetMetadata must be assignable to it for the Pg branch
     * to compile.
     */
    public GetMetadata createGetMetadataWorker( MDMTable mdmType, long documentId, int revision ) {
        if( isOracle() )
            return new GetMetadata( mdmType, documentId, revision );
        else 
            return new PgGetMetadata( mdmType, documentId, revision );
    }

    public GetMetadata createGetMetadataWorker( String sql ) {
        // This variant runs a caller-supplied SQL string instead of a table, id and revision.
        if( isOracle() )
            return new GetMetadata( sql );
        else
            return new PgGetMetadata( sql );
    }

    public OriginalCheckQuery createOriginalCheckQueryWorker( long documentId ) {
        // Used for both databases.
        return new OriginalCheckQuery( documentId );
    }

}

package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

import org.w3c.dom.Document;

public interface IDocumentDAO {

    /**
     * Table names for current metadata and for its revisions.
     */
    public static final String METADATA_XML_TABLE = "mdm_metadata";
    public static final String METADATA_REVISION_XML_TABLE = "mdm_metadata_revision";

    /**
     * Saves the whole tree from its root and returns the same root.
     */
    Asset saveAsset(Asset asset) throws MetadataException;

    /**
     * Marks the tree inactive and deletes its stored metadata.
     */
    void deleteAsset(Asset asset) throws MetadataException;

    /**
     * Retrieve a document given its identifier and revision
     *
     * @param identifier Document identifier
     * @param revisionNumber Document revision number (0 = latest)
     * @param withCurrentSession Use current session or open a new session
     * @return Document found
     * @throws SearchException No document or more than one document found
     * @throws InvalidRevisionException If the requested revision is invalid
     */
    public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException; 
    
    /**
     * Runs the given SQL and returns the documents it yields.
     */
    public List<Document> getDocuments(String sql);
}

/*
 * Declares the data-access operations for assets keyed by TTVId: saving, fetching (the latest, a
 * given revision or a deleted asset), deleting, mapping between original and copy ids, and
 * validating asset keys. It also covers the custom field and index metadata, and creating or
 * dropping unique indexes. Only the contract is declared here; session handling and the meaning of
 * revision numbers are left to implementations.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public interface MetadataManagerDAO {

    public  Asset saveAsset(Asset asset) throws MetadataException;

    public Asset getAsset(TTVId identifier) throws SearchException;

    public Asset getDeletedAsset(TTVId identifier)throws SearchException;
    
    public Asset getAsset(TTVId identifier, int revisionNumber) throws InvalidRevisionException, SearchException;

    public Asset getAssetFromCurrentSession(TTVId identifier, int revisionNumber) throws InvalidRevisionException, SearchException;

    public void delete(Asset asset) throws SearchException;

    public Collection<TTVId> getAssetCopyIds(TTVId  identifier);

    public TTVId getOriginalAssetId(TTVId  identifier);

    public Map<String,List<String>> getAllCustomFieldNames();

    public void validateAssetKeys(Asset asset)throws MetadataException;

    /**
     * Exposes the underlying Hibernate session, so callers can run their own work on it.
     */
    public Session getCurrentSession();

	public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException;

	public String createUniqueIndex(String groupType, Collection<String> fields);

	public void dropIndexes(Set<String> indexes);
}

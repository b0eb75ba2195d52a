package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Contract for content classes, their partner bindings and IngestXML conversion. Every failure is
 * reported as ContentClassPersistenceException or a subtype. Lookups can return null:
 * getContentClassIdByName when no name matches, and getContentClassPartner and
 * getMergedContentClassPartnerMetadata when no binding exists. Partner metadata holds only the
 * overrides of the default class metadata. The first save of a binding therefore needs the default
 * metadata to separate overrides from inherited values, and a merge combines both again. Pass
 * includeMetadata false during service startup, because deserializing metadata then may throw. The
 * marshal and unmarshal pairs differ only in whether partner overrides are written to or read from
 * the XML.
 */
public interface IContentClassService extends Service {

    /**
     * Constant name identifying this service.
     */
    public static final String SERVICE_NAME = "ContentClassService";

    /**
     * Fetches a list of all available ContentClasses with any persisted metadata overrides stripped out.
     * @return - return list of all ContentClasses
     * @throws ContentClassPersistenceException
     */
    public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException;

    /**
     * Fetches a list of all available ContentClasses for a specific partner with any persisted metadata overrides stripped
     * out.
     * @param partnerId
     * @return - return list of all ContentClasses for a partner
     * @throws ContentClassPersistenceException
     */
    public List<ContentClass> getPartnerContentClassesWithoutMetadata(
            long partnerId )
            throws ContentClassPersistenceException;

    /**
     * Returns a ContentClass object for the given id
     * @param id
     * @return
     * @throws ContentClassPersistenceException
     */
    public ContentClass getContentClassById(long id) throws ContentClassPersistenceException;

    /**
     * Returns the content class id matching the given name
     * @param name
     * @return the id if found, otherwise null
     * @throws ContentClassPersistenceException
     */
    public Long getContentClassIdByName(String name) throws ContentClassPersistenceException;

    /**
     * Returns the default Content Class Id
     * @return
     * @throws ContentClassPersistenceException
     */
    public Long getDefaultContentClassId() throws ContentClassPersistenceException;

    /**
     * Determine whether or not a content class already exists with the given name
     * @param name
     * @return
     * @throws ContentClassPersistenceException
     */
    public boolean contentClassNameExists(String name) throws ContentClassPersistenceException;

    /**
     * Persist a ContentClass object
     * @param contentClass - the object to save
     * @throws ContentClassPersistenceException
     */
    public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException;

    /**
     * Deletes a content class by ID
     * @param id
     * @throws ContentClassPersistenceException
     */
    public void deleteContentClassById(long id) throws ContentClassPersistenceException;

    /**
     * Deletes a list of content classes by id
     * @param ids
     * @throws ContentClassPersistenceException
     */
    public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException;

    /**
     * Retrieve a single ContentClassPartner.
     *
     * @param contentClassId
     * @param partnerId
     * @return - will return null if not found
     * @throws ContentClassPersistenceException
     */
    public ContentClassPartner getContentClassPartner(
            long contentClassId,
            long partnerId)
            throws ContentClassPersistenceException;

    /**
     * Return a list of ContentClassPartner objects matching the given content class id
     * @param id
     * @param includeMetadata flag which indicates if metadata should be deserialized out of rows returned.
     * During service startup metadata features are not yet required and in same cases will result in exceptions being
     * thrown if deserialized and accessed.
     * @return
     * @throws ContentClassPersistenceException
     */
    public List<ContentClassPartner> getContentClassPartnersByContentClassId(
            long id,
            boolean includeMetadata)
            throws ContentClassPersistenceException;

    /**
     * Retrieves the metadata for the given content class partner combined via inheritance
     * from the default content class metadata
     * @param contentClassId
     * @param partnerId
     * @return will return null if no matching content class partner found
     * @throws ContentClassPersistenceException
     */
    public ContentClassPartner getMergedContentClassPartnerMetadata(
            long contentClassId,
            long partnerId ) 
    		throws ContentClassPersistenceException;

    /**
     * Save a new or updated set of metadata for a given content class for the given partner.
     * If this is the first save, the default class metadata must be provided, so we can unparse the stored metadata
     * against it (e.g. take what has been overridden, save that, assuming the remainder will be inherited).
     * @param contentClassPartner
     */
    public void saveContentClassPartner(ContentClassPartner contentClassPartner)
            throws ContentClassPersistenceException;

    /**
     * Deletes a ContentClassPartner object
     * @param contentClassPartner
     * @throws ContentClassPersistenceException
     */
    public void deleteContentClassPartner(ContentClassPartner contentClassPartner)
            throws ContentClassPersistenceException;

    /**
     * Return a map of partner id -> partner name associations from the partner binding table
     * of all partners who have a binding to the given content class name
     * @param classname
     * @return
     * @throws ContentClassPersistenceException
     */
    public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String classname)
            throws ContentClassPersistenceException;

    /**
     * Apply metadata (generate a material data) for the given title utilizing that title's associated
     * content class and partner.
     * @param title
     */
    public void applyContentClassMetadata(Title title)
            throws ContentClassPersistenceException;

    /**
     * Determine whether or not a ContentClass is associated with the given title
     * @param titleId
     * @return
     */
    public boolean contentClassAssociatedWithTitle(
            long titleId
    )
            throws ContentClassPersistenceException;

    /**
     * Determine whether or not a content class partner relationship exists
     * @param contentClassId
     * @param partnerId
     * @return
     * @throws ContentClassPersistenceException
     */
    public boolean contentClassPartnerExists(
            long contentClassId,
            long partnerId)
            throws ContentClassPersistenceException;

    /**
     * Generate IngestXML for a ContentClass, with no PartnerBinding metadata overrides
     * @param contentClass
     * @return
     * @throws ContentClassPersistenceException
     */
    public String marshalContentClass(ContentClass contentClass)
            throws ContentClassPersistenceException;

    /**
     * Populate ContentClass object for a given IngestXML (not unmarshal for ingest purpose, since
     * this will not contain an overrides)
     * @param xml
     * @return
     * @throws ContentClassPersistenceException
     */
    public ContentClass unmarshalContentClass(String xml)
            throws ContentClassPersistenceException;

    /**
     * Generate IngestXML for a ContentClass, with PartnerBinding metadata overrides
     * @param contentClass
     * @param contentClassPartners
     * @return
     * @throws ContentClassPersistenceException
     */
    public String marshalContentClassWithPartners(ContentClass contentClass, List<ContentClassPartner> contentClassPartners)
            throws ContentClassPersistenceException;

    /**
     * Populate ContentClass object and its partner bindings for a given IngestXML
     * @param xml
     * @param contentClassPartners
     * @return
     * @throws ContentClassPersistenceException
     */
    public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> contentClassPartners)
            throws ContentClassPersistenceException;

    /**
     * Return the partner id by name
     * @return
     * @throws ContentClassPersistenceException
     */
    public Long getPartnerIdByName(
            String partnerName)
            throws ContentClassPersistenceException;

}

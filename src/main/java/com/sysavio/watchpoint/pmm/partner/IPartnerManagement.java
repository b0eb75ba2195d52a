package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface for managing the persistence {@link Partner} instances.
 * 
 * 
 */
public interface IPartnerManagement extends Service, Serializable {
    
    /**
     * Retrieves a {@link Partner} instance by its Id
     * 
     * @param identifier
     *            partner id
     * @return Partner instance
     */
    public Partner getPartner(long identifier);

    /**
     * Retrieves a {@link Partner} instance by its source context Id
     * @param contextId
     *            source context id
     * @return Partner instance
     */
    public Partner getPartnerByContextId(long contextId);
    
    /**
     * Creates a {@link Partner} instance
     * 
     * @param partner
     *            partner to create
     * @return Partner instance
     */
    public Partner createPartner(Partner partner);
    
    /**
     * Creates a copy of {@link Partner} instance
     * 
     * @param partner
     *            copy source partner
     * @param userId
     *            id of the user performing the copy action
     * 
     * @return Newly created Partner instance
     */
    public Partner createPartnerCopy(Partner partner, long userId);
    
    /**
     * Updates a {@link Partner} instance
     * 
     * @param partner
     *            partner to update
     * @return Partner instance
     */
    public Partner updatePartner(Partner partner);
    
    /**
     * Deletes a {@link Partner} instance by its Id
     * 
     * @param partnerId
     *            partner to delete
     * @return true if successful; false on error
     * @throws DataOperationException
     *             error on delete op
     */
    public boolean deletePartner(long partnerId) throws DataOperationException;
    
    /**
     * Retrieves partners based on search criteria for the current user
     * 
     * @param searchCriteria
     *            search parameters
     * @return ${@link Partner} list
     */
    public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria);
    
    /**
     *  Retrieves current list of active Partners
     * @return list of Partner objects
     */
    public List<Partner> getAllActivePartners();
    
    /**
     * Retrieves {@link Partner} instance by name of source
     * @param name of source
     * @return Partner object
     */
    public Partner getSourcePartner(String name);
    
    /**
     * Gets {@link Partner} instances associated with the specified Service.
     * 
     * @param serviceId
     *            Id of the service instance
     * @return set of ${@link Partner} instances
     */
    public Set<Partner> getAllPartnersAssociatedWithService(long serviceId);
    
    /**
     * Gets count of active {@link Partner} instances
     * @return count of partners
     */
    public int getTotalActivePartnerCountForCurrentUser();
    
    /***
     * Return Boolean if Partner exists and is active
     * @param partnerId
     * @return true if active false if not
     */
    public boolean isPartnerActive(long partnerId);
    
    /**
     * Return PartnerThumbnail by Partner id.
     * 
     * @param partnerId
     * @return PartnerThumbnail
     */
    public PartnerThumbnail getPartnerThumbnail(long partnerId);
    
    /**
     * Return list of PartnerThumbnails by Partner id collection.
     * 
     * @param partnerIds
     * @return Collection<PartnerThumbnail>
     */
    public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds);
    
    /**
     * Update PartnerThumbnail.
     * 
     * @param thumbnail
     * @return Updated PartnerThumbnail
     */
    public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail);
    
    /**
     * Retrieves all active partners for current user
     * @return list of Partner objects
     */
    public List<Partner> getAllActivePartnersForCurrentUser();
    
    /**
     * Retrieves a {@link Partner} or self as a source partner
     * @param name of source
     * @return Partner object
     */
    public Partner getSourceOrSelfPartner(String name);
}

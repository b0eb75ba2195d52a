package com.sysavio.watchpoint.pmm.service;

import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;
import java.util.Set;

/**
 * Manages entity Service instances. The imported Service is the entity class, not the workflow
 * Service interface that IPartnerManagement extends, and this interface does not extend it.
 * Methods named ForCurrentUser limit results to the calling user, while getAllActiveServices
 * returns every active service. Ids are primitive longs, so a missing service cannot be passed as
 * null.
 */
public interface IServiceManagement {

    /**
     * Retrieves services based on search criteria for the current user
     * 
     * @param searchCriteria
     *            search parameters
     * @return ${@link Service} list
     */
    public List<com.sysavio.watchpoint.pmm.entities.Service> getServicesBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria);

    /**
     * Retrieves current list of active Services for current user
     * 
     * @return ${@link Service} list
     */
    public List<com.sysavio.watchpoint.pmm.entities.Service> getAllActiveServicesForCurrentUser();

    /**
     * Creates a {@link Service} instance
     * 
     * @param service
     *            Service to create
     * @return Service instance
     */
    public com.sysavio.watchpoint.pmm.entities.Service createService(com.sysavio.watchpoint.pmm.entities.Service service);

    /**
     * Retrieves a {@link Service} instance by its Id
     * 
     * @param id
     *            service id
     * @return Service instance
     */
    public com.sysavio.watchpoint.pmm.entities.Service getService(long id);

    /**
     * Deletes a {@link Service} instance by its Id
     * 
     * @param id
     *            service id
     * @return true if successful; false on error
     * @throws DataOperationException
     *             error on delete op
     */
    public boolean deleteService(long id) throws DataOperationException;

    /**
     * Updates a {@link Service} instance
     * 
     * @param service
     *            service to update
     * @return Service instance
     */
    public com.sysavio.watchpoint.pmm.entities.Service updateService(com.sysavio.watchpoint.pmm.entities.Service service);
    
    /**
     * Gets {@link Service} instances associated with the specified partner.
     * 
     * @param partnerId
     * @return
     */
    public Set<com.sysavio.watchpoint.pmm.entities.Service> getAllServicesAssociatedWithPartner(long partnerId);
    
    /**
     * Retrieves All current list of active Services
     * 
     * @return ${@link Service} list
     */
    public List<com.sysavio.watchpoint.pmm.entities.Service> getAllActiveServices();
    
    /**
     * Gets count of active {@link Service} instances
     * @return count of active services
     */
    public int getTotalActiveServiceCountForCurrentUser();
}

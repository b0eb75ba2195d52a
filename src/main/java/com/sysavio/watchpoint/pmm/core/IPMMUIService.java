package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Title saves requested from the user interface, in two styles. createTitle and
 * updateTitleMetadata validate immediately and return a SaveResult. The AsDraft variants accept
 * partial metadata, skip validation during the save and return the stored Title. Only
 * updateTitleMetadata also takes a source partner id, a target language and notes.
 * batchUpdateTitleMetadata is meant to change only the active state of the listed titles.
 */
public interface IPMMUIService extends Service 
{    
    /** The Legacy way of doing a save, which causes immediate validation and expects a fully
     * filled in Title passed in.
     * 
     * @param title
     * @param userName
     * @param partnerName
     * @param destinationPartnerName
     */
    public SaveResult createTitle(Title title, String userName, String partnerName, String destinationPartnerName)
            throws TitleValidationException;
    
    /**  The Legacy way of doing a save, which causes immediate validation and expects a fully
     * filled in Title passed in.
     * @param title
     * @param sourcePartnerId
     * @param userName
     * @param partnerName
     * @param destinationPartnerName
     */
    public SaveResult updateTitleMetadata(Title title, Long sourcePartnerId, String userName, String partnerName, String destinationPartnerName, String targetLang, String notes)
            throws TitleValidationException;
    
    /**
     * A new way of saving metadata that will not be validated during save,
     * and allows for only a partial set of metadata to be passed in with a Title object.
     * 
     * The validation happens asynchronously inside a Job.
     *   
     * @param title
     * @param userName
     * @param partnerName
     * @param destinationPartnerName
     */
    public Title createTitleAsDraft(Title title, String userName, String partnerName, String destinationPartnerName)
            throws TitleValidationException;
    
    /**
     * A new way of saving metadata that will not be validated during save. Very similar to
     * createTitle, that Title must already exist, and this operation is a partial save without
     * validation.
     * 
     *   
     * @param title
     * @param userName
     * @param partnerName
     * @param destinationPartnerName
     */
    public Title updateTitleMetadataAsDraft(Title title, String userName, String partnerName, String destinationPartnerName) 
            throws TitleValidationException;
    

    /**
     * Modify the active state of multiple titles without changing any metadata. Note,
     * however, that a source system may initiate a MetadataArrived at any time, and
     * such a metadata arrival event must make a decision in regard to whether the Title
     * should be active or not.
     * 
     * @param titleIds
     */
    public void batchUpdateTitleMetadata(Title title, List<Long> titleIds, boolean isActive, String username, String partner, String language)
            throws TitleValidationException;
    
}

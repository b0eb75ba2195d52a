package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;
import java.util.Map;

/**
 * A Service interface that exposes functionality needed to manage Title instances and their associations with Assets and other Entities.
 * 
 */
public interface ITitleManager extends ITitleAssetManager, ITitleDocumentManager, Service {
	
	/**
	 * Creates the specified Title instance in persistent storage, recording the specified source informtion.
	 *
	 * @param title Title to be saved.
	 * @param saveChildren If true, the method will import new child entities that are linked to the specified title - otherwise in will only update the title record. Remember to re-associated Native IDs to the Title after update.
	 * @param source The source performing this operation. Note that the user info recorded will only reflect what can be extracted from the ITitleActionSource instance, disregarding any UserInfo set on the WorkflowContext on the action thread.
	 * @return A titleRecord representing the persisted record.
	 * @throws TitleValidationException In the event the validation is unable to complete execution.
	 * @throws TitlePersistenceException If the title is invalid or its data cannot be mapped to a database record.
	 */
    ISavedTitle create(Title title, boolean saveChildren, ITitleActionSource source) throws TitleValidationException, TitlePersistenceException;
	
	/**
	 * Updates the Title instance in persistent storage, resetting the version number and recording the specified source informtion.
	 *
	 *@param title Title to be updated. Note that the ID is used as a key, meaning that a new record will result in the event of an update to a previous version. See rollback() for a function that reverts back to a previous version.
	 *@param saveChildren If true, the method will import new child entities that are linked to the specified title - otherwise in will only update the title record. Remember to re-associated Native IDs to the Title after update.
	 *@param source The source performing this operation. Note that the user info recorded will only reflect what can be extracted from the ITitleActionSource instance, disregarding any UserInfo set on the WorkflowContext on the action thread.
	 * @return A titleRecord representing the persisted record.
	 * @throws TitleValidationException In the event the validation is unable to complete execution.
	 * @throws TitlePersistenceException If the title is invalid or its data cannot be mapped to a database record
	 */
    ISavedTitle update(Title title, boolean saveChildren, ITitleActionSource source) throws TitleValidationException, TitlePersistenceException;
	
	/**
	 * Undeletes a previous version of the specified Title.
	 * 
	 * Existing database records sync with the title version specified as the previous version of that document.
	 * Implementations should exhibit behavior that is roughly equivalent to the following operations:
	 * 
	 * 1. Retrieve an XML representation of the requested previous version of the Title. If no version is specified,
	 * then return the second-to-last version of the Title available in the internal History. If not history exists
	 * for this Title, throw an exception.
	 * 2. Supply each Title record in the database for this Title ID with the slide within the <History> tag of the
	 * Title XML representation that corresponds to the Title Version that ID is associated with.
	 * 3. Map the XML representation of the collection of non-Title-record elements in the record section of the
	 * Title XML to a single record object.
	 * 4. Perform an update on the Title Record object with the mapped object from Step (3).
	 * 5. Reload the Title XML representation.
	 * 6. Element-by-element, compare the XML representation of the new Title with the XML representation of the Title that is being rolled back to.
	 * 6a. If the top-level tag for the representation of the Title being rolled back to does not contain <History>,
	 * this Title is linked to one or more Datastores that will need to be notified of the changes in these records. In this case we accept
	 * any difference between representations on any node as acceptable and replace the version(s) in the Datastore(s) with an on-demand
	 * publish request. If a publish request cannot be carried out, we should delete the record in the datastore.
	 * 6b. Any mismatch between the internal titles and (1) other than in the History node or (2) involving Title records
	 * that have not been rolled back, etc, will result in a runtime exception.
	 * @param titleId the unique identifier of the Title record.
	 * @param version the version number we wish to roll the Title back to.
	 * @param validate if set true, the validate method will be called after deserializing the XML document returned
	 * in step (1) above. If the resulting Title object contains an invalid record, the rollback will fail.
	 * @param source The source performing this operation. Note that the user info recorded will only reflect what can be extracted from the ITitleActionSource instance, disregarding any UserInfo set on the WorkflowContext on the action thread.
	 * @return The saved (rolled back) Title version.
	 * @throws TitlePersistenceException if an implementation intercepts an error and wraps it in a TitlePersistenceException.
	 * @throws TitleValidationException if a title is invalid (and the validate flag is set true).
	 */
    ISavedTitle rollback(Long titleId, String version, boolean validate, ITitleActionSource source) throws TitleValidationException, TitlePersistenceException;
	
	/**
	 * Marks the specified Title as deleted from the system by assigning the 'deleted' Title Status and clearing the ACTIVE field from the Title Record.
     * Delete may be refused by the implementation, as determined by certain factors like (but not limited to): restricted access, absence of handling
     * service for the datastore publication types associated with this Title, or invalidly-configured publishing reactors (entry rules).
	 * @param titleId the unique identifier of the Title record
	 * @return boolean true if the deletion was successful
	 * @throws TitleDeleteException in the event of an error during the delete process.
	 * @throws TitlePersistenceException if the title version created on delete is invalid.
	 */
    boolean delete(Long titleId) throws TitleDeleteException, TitlePersistenceException;
	
	/**
	 * Get the latest version of the specified Title.
	 * @param titleId the unique identifier of the Title record
	 * @return Title the most recent version of the specified Title record.
	 * @throws TitlePersistenceException if the Title was unable to be retrieved, or if the title record itself is invalid
	 */
    Title get(Long titleId) throws TitlePersistenceException;

	/**
	 * Get the latest version of the specified Title in a locked-for-read state.
	 * @param titleId the unique identifier of the Title record
	 * @return Title the most recent version of the specified Title record.
	 * @throws TitlePersistenceException if the Title was unable to be retrieved, or if the title record itself is invalid
	 */
	Title getForUpdate(Long titleId) throws TitlePersistenceException;
	
	/**
	 * Get the specified version of the specified Title.
	 * @param titleId the unique identifier of the Title record
	 * @param version the version of the Title to fetch
	 * @return The specified version of the Title
	 * @throws TitlePersistenceException if the Title was unable to be retrieved, or if the title record itself is invalid
	 */
    Title get(Long titleId, String version) throws TitlePersistenceException;
	
	/**
	 * Get the version history associated with the specified Title.
	 * @param titleId the unique identifier of the Title record.
	 * @return Title the specified Title record in all of its previous versions.
	 * @throws TitlePersistenceException if at least one version of the Title was unable to be retrieved, in most implementations this will also mean
	 * that the Title you are attempting to fetch is a newly added Asset.
	 */
    Title getWithHistory(Long titleId)  throws TitlePersistenceException;
	
	/**
	 * Given an associated Asset Identifier, fetches the Title the asset is related to and returns its identifier.
	 * This method is primarily used as a utility function in order to make it easy to identify the Title a particular
	 * Asset item is associated with in the event that Asset is deleted from the Asset Manager or its status changes.
	 * @param assetId the Asset ID that needs to be looked up in the Database.
	 * @return a Title ID that contains single or multiple links to the specified Asset ID.
	 */
    Long getIDByAssetID(Long assetId);
	
	/**
	 * This method returns true in the event that the Title with the specified ID
	 * currently exists in an "active" state in the database and returns false
	 * otherwise.
	 * @param titleId the unique identifier of the Title record
	 * @return boolean true if the Title exists
	 */
    boolean isActive(Long titleId);
	
	/**
	 * Validates the given Title object to determine whether it is suitable for entry into the database.
	 * Validation rules vary from implementation to implementation, but should be published by the
	 * implementation class itself as javadoc.
	 * @param title The Title instance to be validated.
	 * @param validateAssets if true, the implementation should validate the assets associated with the Title record and include any issues with the assets in the result set.
	 * @return A list of TitleValidationMessages if the Title does not pass all validation tests, or an empty list if the Title can be safely saved in the repository.
	 * @throws TitleValidationException if a problem occurs executing the validation process.
	 */
    List<TitleValidationMessage> validate(Title title, boolean validateAssets) throws TitleValidationException;

	/**
	 * Transitions a title instance from <code>DRAFT</code> to <code>RETIRED</code> state and returns the retired version of the instance.
	 * @param titleID ID of the title to retire.
	 * @param source source of the request.
	 * @return retired title instance.
	 * @throws TitlePersistenceException if a persistence-layer error occurs.
	 */
    ISavedTitle retire(Long titleID, ITitleActionSource source)  throws TitlePersistenceException, TitleValidationException;

	/**
	 * Normalizes the specified title record information.
	 * @param title Title to be normalized.
	 * @param source Source identifier - integration partners may provide
	 * different levels of information in a title record than can be maintained.
	 * @return The normalized version of the title.
	 */
    Title normalize(Title title, String source);

	/**
	 * Saves TitleRecord and Title Assets without going through the full versioning process. This is intended to facilitate instances where the
	 * user may optionally save in draft state, and is used internally for persisting an approved version of the title.
	 * @param title - Title to be saved.
	 * @param source source of the request.
	 * @return A record including the database representation of the title with table IDs, etc set.
	 * @throws TitleValidationException if an error occurs during save operations.
	 */
	 ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException;

	 /**
	  * Gets the property with the specified name from the specified title.
	  * @param titleId ID of title from which to fetch the property.
	  * @param propertyName name of the property to fetch (like, "LeadBillingOrderStatus")
	  * @throws IllegalArgumentException if any parameter is invalid.
	  * @return property value.
	  */
	 String getProperty(Long titleId, String propertyName);

	 /**
	  * Sets the property with the specified name to the specified value (like OK)
	  * @param titleId ID of title on which the property is set.
	  * @param propertyName name of the property to set (like, "BillingOrderStatus")
	  * @param propertyValue value of the property to set (like, "OK")
	  * @throws IllegalArgumentException if any parameter is invalid.
	  */
	 void setProperty(Long titleId, String propertyName, String propertyValue);

	 /**
	  * Gets all property entries for the specified title ID.
	  * @param titleId ID of title from which to fetch properties.
	  * @throws IllegalArgumentException if the ID is invalid.
	  * @return map of property value entries.
	  */
	 Map<String, String> getProperties(Long titleId);

	 /**
	  * Gets the Partner ID associated with the specified title ID.
	  * @param titleId ID of title for which the partner id is fetched.
	  * @return partner id or null if title does not have partner association.
	  */
	 Long getPartnerId(Long titleId);
}

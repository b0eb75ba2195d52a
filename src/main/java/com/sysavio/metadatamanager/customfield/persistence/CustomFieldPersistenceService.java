/*
 * Reads, saves, imports and deletes custom field groups and their fields through Hibernate, with
 * each public operation running a callback in a native session via inHibernateSession on the
 * injected HibernateTemplate. Saving compares each incoming group with its stored copy. Fields
 * missing from the new list are deleted, with delete callbacks found by ServiceLoader, and the
 * rest are updated by id or added. Deletions run before-delete callbacks in the caller's thread
 * and after-delete callbacks on a new thread. Callback exceptions raised inside a session are held
 * in one-element arrays and rethrown once the session call returns.
 */
package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.CustomFieldSortingHelper;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StringType;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

public class CustomFieldPersistenceService implements ICustomFieldPersistenceService {

	private static Logger logger = Logger.getLogger(CustomFieldPersistenceService.class);
	
	/**
	 * Must be injected before any operation, because inHibernateSession dereferences it on every
	 * call.
	 */
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;

	/**
	 * Stays null until getInstance(ApplicationContext) has run once; until then the no-argument
	 * getInstance returns null.
	 */
	private static ICustomFieldPersistenceService instance;

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public List<CustomFieldGroup> getAllGroups() {
		// Loads every group with native SQL ordered by display name, then sorts each group's field
		// list in place while the session is still open.
		return (List<CustomFieldGroup>) inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery query = session.createSQLQuery("select * from mdm_custom_field_group order by display_name")
						.addEntity(CustomFieldGroup.class);
				List<CustomFieldGroup> groups = (List<CustomFieldGroup>) query.list();
				for (CustomFieldGroup customFieldGroup : groups) {
					CustomFieldSortingHelper.getInstance().sortCustomFields(customFieldGroup.getCustomFieldList());
				}
				return groups;
			}
		});
	}
	
	@Override
	@Transactional
	public Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset() {
		// Groups by asset path and keeps the display-name order: A(/x), B(/y), C(/x) gives {"/x":
		// [A, C], "/y": [B]}. A null path becomes a null key.
		List<CustomFieldGroup> groups = getAllGroups();
		Map<String, List<CustomFieldGroup>> map = new HashMap<String, List<CustomFieldGroup>>();
		if(groups != null) {
			for (CustomFieldGroup group : groups) {
				String path = group.getAssetPath();
				List<CustomFieldGroup> list = map.get(path);
				if(list == null) {
					list = new ArrayList<CustomFieldGroup>();
					map.put(path, list);
				}
				list.add(group);
			}
		}
		return map;
	}
	
	
	/**
	 * Simple template wrapper used to reduce the amount of code need to invoke hibernate in a given method
	 * 
	 * @param callback The Callback function that will be executed
	 * @return the result of the callback
	 */
	@SuppressWarnings("unchecked")
	public <T> T inHibernateSession(HibernateCallback callback){
		// The unchecked cast lets the caller's target type pick T, as with the boolean results of
		// validField and fieldExists.
		return (T) getTemplate().executeWithNativeSession(callback);
	}
	
	public HibernateTemplate getTemplate() {
		return template;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	public PlatformTransactionManager getPlatformTxMgr() {
		return platformTxMgr;
	}

	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
		this.platformTxMgr = platformTxMgr;
	}

	public static ICustomFieldPersistenceService getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls fetch the bean only once. Later calls ignore the
	 * context they are given.
	 */
	public static synchronized ICustomFieldPersistenceService getInstance(ApplicationContext context) {
		if(instance == null) {
			instance = (ICustomFieldPersistenceService) context.getBean("customFieldPersistenceService");
		}
		return instance;
	}

	
	@Override
	@Transactional
	public void saveGroups(final List<CustomFieldGroup> groupList)  throws CustomFieldDeleteCallbackException {
		// doInHibernate can only declare HibernateException, so the callback exception is held
		// here and rethrown after the session call. Any other exception is logged and rethrown,
		// so the transaction rolls back.
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[] {null};
		inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session)
					throws HibernateException {
				try { 
					for (CustomFieldGroup group : groupList) {
						// A group with an id is merged into its stored copy. A group without one
						// is saved as a new row together with its fields.
						if(group.getId() != null) {
							// If no row has this id, session.get returns null and the next line
							// throws; the generic catch logs that exception and rethrows it.
							CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
							// Deletion comes before updateGroup, so fields dropped from the
							// incoming list lose their rows before the remaining fields are copied
							// over.
							List<CustomField> deleteFields = getDeletedFields(oldGroup.getCustomFieldList(), group.getCustomFieldList());
							deleteFields(deleteFields, session);
							updateGroup(group, oldGroup, session);
							session.saveOrUpdate(oldGroup);
						}
						else {
							session.saveOrUpdate(group);
						}
					}
				}
				catch (CustomFieldDeleteCallbackException e) {
					logger.error("Could not save custom field groups: " + e);
					exceptionHolder[0] = e;
				}
				catch (Exception e) {
					logger.error("Could not save custom field groups: " + e);
					throw e;
				}
				return null;
			}
		});
		if(exceptionHolder[0] != null) {
			throw exceptionHolder[0];
		}
	}

	/**
	 * For each field, every callback's beforeCustomFieldDelete runs and then the row is deleted
	 * with native SQL. A callback exception stops the loop, leaves the earlier rows deleted and is
	 * rethrown to saveGroups. Only after every row is gone does afterCustomFieldDelete run on a
	 * new thread, where errors are only logged.
	 */
	private void deleteFields(final List<CustomField> deleteFields, Session session) throws CustomFieldDeleteCallbackException {
		final ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
		if(deleteFields == null)
			return;
		try {
			for (CustomField field : deleteFields) {
				for (ICustomFieldDeleteCallback iCustomFieldDeleteCallback : loader) {
					iCustomFieldDeleteCallback.beforeCustomFieldDelete(field);
				}
				NativeQuery query = session
						.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?1")
						.addEntity(CustomField.class)
						.setParameter(1, field.getId());
				query.executeUpdate();
			}
		}
		catch (CustomFieldDeleteCallbackException e) {
			logger.error("Could not delete custom field group: " + e);
			throw e;
		}
		
		//Run the after-delete callbacks in a separate thread
		execute(new Runnable() {
				@Override
				public void run() {
					for (CustomField field : deleteFields) {
						Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
						while(iter != null && iter.hasNext()) {
							try {
								iter.next().afterCustomFieldDelete(field);
							} catch (CustomFieldDeleteCallbackException e) {
								logger.error("Could not perform after delete operation for  custom field : " + field.getName() + " : " + e);
							}
						}
					}
				}
			});
	}

	/**
	 * Always copies the display name. When the stored list is null or empty and the incoming list
	 * is not, the incoming list replaces it whole. Otherwise fields with an id are updated in
	 * place and new fields are appended, saved and merged. An incoming null list leaves the stored
	 * fields untouched.
	 */
	private void updateGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {
		oldGroup.setDisplayName(group.getDisplayName());
		if(group.getCustomFieldList() != null && (oldGroup.getCustomFieldList() == null || oldGroup.getCustomFieldList().isEmpty())) {
			oldGroup.setCustomFieldList(group.getCustomFieldList());
		}
		else if(group.getCustomFieldList() != null) {
			for (CustomField field : group.getCustomFieldList()) {
				if(field.getId() != null) {
					updateExistingField(oldGroup, field);
				}
				else {
					//Touch the collection so it is loaded before adding
					oldGroup.getCustomFieldList().size();
					oldGroup.getCustomFieldList().add(field);
					session.save(field);
					session.merge(oldGroup);
				}
			}
		}
		
	}
	
	/**
	 * Matches on name ignoring case rather than on id, and updates every stored field that
	 * matches. The name itself is not overwritten. The job-schedule value passes through
	 * validateJobScheduleParameter, which also changes the imported field object.
	 */
	private void updateExistingFieldFromImport(CustomFieldGroup oldGroup, CustomField field) {
		for (CustomField oldField : oldGroup.getCustomFieldList()) {
			if(oldField.getName().equalsIgnoreCase(field.getName())) {
				oldField.setDisplayName(field.getDisplayName());
				oldField.setFieldType(field.getFieldType());
				oldField.setJobParameter(field.getJobParameter());
				oldField.setMultiValue(field.getMultiValue());
				oldField.setJobScheduleParameter(this.validateJobScheduleParameter(field).getJobScheduleParameter());
			}
		}
	}


	/**
	 * Uses List.contains, and so CustomField.equals. A stored field {7, "Title"} is kept if the
	 * incoming list holds {7, "TITLE"}, but it counts as deleted if the incoming list only holds
	 * {7, "Heading"}. A null incoming list deletes every stored field.
	 */
	private List<CustomField> getDeletedFields(List<CustomField> oldList, List<CustomField> customFieldList) {
		List<CustomField> deleteList = new ArrayList<CustomField>();
		if(oldList == null)
			return deleteList;
		for (CustomField oldField : oldList) {
			if(customFieldList != null) {
				if(!customFieldList.contains(oldField))
					deleteList.add(oldField);
			}
			else
				deleteList.add(oldField);
		}
		return deleteList;
	}

	/**
	 * Matches on id and expects every stored field to have one. Data type and group are not
	 * copied, so they keep their stored values.
	 */
	private void updateExistingField(CustomFieldGroup oldGroup, CustomField field) {
		for (CustomField oldField : oldGroup.getCustomFieldList()) {
			if(oldField.getId().longValue() == field.getId().longValue()) {
				oldField.setName(field.getName());
				oldField.setDisplayName(field.getDisplayName());
				oldField.setFieldType(field.getFieldType());
				oldField.setJobParameter(field.getJobParameter());
				oldField.setMultiValue(field.getMultiValue());
				oldField.setJobScheduleParameter(field.getJobScheduleParameter());
			}
		}
	}

	@Override
	@Transactional
	public boolean validField(final String name, final String displayName, final String path, final String groupDisplayname) {
		// True when a field with exactly this name, matched by the SQL, sits in a group whose
		// asset path and display name match ignoring case, and has the given display name ignoring
		// case. For example, name "code" under path "/x", group "Main" and display "Code" matches
		// a stored row with "/X", "main" and "CODE".
		return (boolean) inHibernateSession(new HibernateCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				NativeQuery query = session
						.createSQLQuery("select * from mdm_custom_field where name = ?1")
						.addEntity(CustomField.class)
						.setParameter(1, name);
				List<CustomField> list = query.list();
				if(list != null && !list.isEmpty()) {
					for (CustomField field : list) {
						if(field.getGroup().getAssetPath().equalsIgnoreCase(path)  
								&& field.getGroup().getDisplayName().equalsIgnoreCase(groupDisplayname)
								&& field.getDisplayName().equalsIgnoreCase(displayName)) {
							return true;
						}
					}
				}
				return false;
			}
		});

		
	}

	@Override
	@Transactional
	public void deleteCustomField(final CustomField field) {
		// Deletes through the entity, so no delete callbacks run here. Any exception is logged and
		// swallowed, and the caller sees no failure.
		inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session)
					throws HibernateException {
				try { 
					CustomField customField = (CustomField) session.get(CustomField.class, field.getId());
					session.delete(customField);
				}
				catch (Exception e) {
					logger.error("Could not delete custom field: " + e);
				}
				return null;
			}
		});
		
	}

	@Override
	@Transactional
	public void deleteCustomFieldGroup(final CustomFieldGroup group) {
		// Same pattern as deleteCustomField, for a whole group, again with no callbacks and with
		// exceptions only logged.
		inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session)
					throws HibernateException {
				try { 
					CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
					session.delete(oldGroup);
				}
				catch (Exception e) {
					logger.error("Could not delete custom field group: " + e);
				}
				return null;
			}
		});
		
	}

	@Override
	@Transactional
	public void deleteCustomFieldGroups(final List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException {
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[] {null};
		// Loaded into a list once: the after-delete threads iterate it while this loop goes on,
		// and a ServiceLoader must not be iterated by two threads at a time.
		final List<ICustomFieldDeleteCallback> loader = new ArrayList<ICustomFieldDeleteCallback>();
		ServiceLoader.load(ICustomFieldDeleteCallback.class).forEach(loader::add);
		// Each group is handled in its own try. When one group fails, its error is recorded and
		// the loop goes on to the next. Only the last error is rethrown: if A fails and B
		// succeeds, B is deleted and A's exception surfaces.
		inHibernateSession( session -> {
				for (CustomFieldGroup group : deletedGroups) {
					try { 
						CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
						// The field list comes from the stored group, so the caller's group
						// objects only need their ids.
						List<CustomField> fieldList = oldGroup.getCustomFieldList();
						if(fieldList != null) {
							for (CustomField field : fieldList) {
								for (ICustomFieldDeleteCallback iCustomFieldDeleteCallback : loader) {
									iCustomFieldDeleteCallback.beforeCustomFieldDelete(field);
								}
								NativeQuery query = session
										.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?1")
										.addEntity(CustomField.class)
										.setParameter(1, field.getId());
								query.executeUpdate();
							}
						}
						NativeQuery query = session
								.createSQLQuery("delete from mdm_custom_field_group where group_id = ?1")
								.addEntity(CustomFieldGroup.class)
								.setParameter(1, group.getId());
						query.executeUpdate();
						
						//Run the after-delete callbacks in a separate thread
						this.execute( () -> {
									if(fieldList != null) {
										for (CustomField field : fieldList) {
											for (ICustomFieldDeleteCallback iCustomFieldDeleteCallback : loader) {
												try {
													iCustomFieldDeleteCallback.afterCustomFieldDelete(field);
												} catch(CustomFieldDeleteCallbackException e) {
													logger.error("Could not perform after delete operation for  custom field : " + field.getName() + " : " + e);
												}
											}
										}
									}
									for (ICustomFieldDeleteCallback iCustomFieldDeleteCallback : loader) {
										try {
											//After the field callbacks, run the group callbacks
											iCustomFieldDeleteCallback.afterCustomFieldGroupDelete(group);
										} catch (CustomFieldDeleteCallbackException e) {
											logger.error("Could not perform after delete operation for  custom field group: " + group.getName() + " : " + e);
										}
									}
								}
							);
					}
					catch (CustomFieldDeleteCallbackException e) {
						logger.error("Could not delete custom field group: " + e);
						exceptionHolder[0] = e;
					}
					catch (Exception e) {
						logger.error("Could not delete custom field group: " + e);
						// Any other failure, such as an unknown id, is wrapped so that the method
						// declares only the callback exception type.
						exceptionHolder[0] = new CustomFieldDeleteCallbackException("Exception on delete custom field: " + e.getMessage());
					}
				}
				return null;
			});
		if(exceptionHolder[0] != null) {
			throw exceptionHolder[0];		
		}
		
	}
	
	//Saves the imported custom fields to database
	@Override
	@Transactional
	public int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception {
		final Exception[] exceptionHolder = new Exception[] {null};
		final int[] isError = {0};

		// Each imported group is looked up by uuid, or by display name together with asset path. A
		// match is updated in place, and the imported group takes the stored id. When nothing
		// matches, fields whose name already exists under the same asset path are dropped, the
		// error flag is set, and the rest are saved as a new group. Any exception other than
		// NonUniqueResultException ends the whole loop and is rethrown.
		inHibernateSession( session -> {
				try { 
					for (CustomFieldGroup group : groupList) 
					{
						NativeQuery query = session
								.createSQLQuery("select * from mdm_custom_field_group where uuid = ?1 or (display_name = ?2 and asset_path = ?3)")
								.addEntity(CustomFieldGroup.class)
								.setParameter(1, group.getUuid(), StringType.INSTANCE)
								.setParameter(2, group.getDisplayName())
								.setParameter(3, group.getAssetPath());
						try {
							CustomFieldGroup oldGroup = (CustomFieldGroup) query.uniqueResult();
							if(oldGroup != null) //if a matching group is found then update it with the imported fields
							{
								if(group.getUuid() != null) //update with new uuid
									oldGroup.setUuid(group.getUuid());
								
								group.setId(oldGroup.getId());
								updateImportedGroup(group, oldGroup, session);
								session.saveOrUpdate(oldGroup);
							}
							else //if no group matches then check if any CustomField with same name is present
							{
								Iterator<CustomField> iter = group.getCustomFieldList().iterator();
								while(iter.hasNext())
								{
									CustomField field = iter.next();
									// Reads the asset path from each imported field's own group
									// reference, so every imported field must have its group set.
									if(this.fieldExists(field.getName(), field.getGroup().getAssetPath())) {
										iter.remove();
										logger.error("Failed to Import as same field name exists in different group:" + field.getName());
										isError[0] = 1;
									}
								}
								session.saveOrUpdate(group);
							}
						}
						catch(NonUniqueResultException e) {
							// Several stored groups matched, for example one by uuid and another
							// by name and path. The group is skipped without setting the error
							// flag.
							logger.error("Failed to import group with conflicting Display Name: " + group.getDisplayName() + " and UUID: " + group.getUuid(), e);
						}
					}
					
				}
				catch (Exception e) 
				{
					logger.error("Could not import/save custom field groups: " + e);
					exceptionHolder[0] = e;
				}
				return null;
			});
		if(exceptionHolder[0] != null) {
			throw exceptionHolder[0];
		}
		// The result is 1 when at least one imported field was dropped as a duplicate, and 0
		// otherwise.
		if(isError[0] == 1) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * fieldExists searches every group with this asset path, while updateExistingFieldFromImport
	 * only updates matches inside oldGroup. A name that exists only in another group with the same
	 * path is therefore neither updated nor added.
	 */
	private void updateImportedGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {
		oldGroup.setDisplayName(group.getDisplayName());
		if(group.getCustomFieldList() != null)
		{
			for (CustomField field : group.getCustomFieldList()) {
				if(this.fieldExists(field.getName(), group.getAssetPath())) {
					updateExistingFieldFromImport(oldGroup, field);
				}
				else {
					//Touch the collection so it is loaded before adding
					oldGroup.getCustomFieldList().size();
					field = this.validateJobScheduleParameter(field);
					oldGroup.getCustomFieldList().add(field);
					session.save(field);
					session.merge(oldGroup);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean fieldExists(final String name,final String assetPath) {
		// True when a stored field with exactly this name belongs to a group whose asset path
		// matches ignoring case.
		return (boolean) inHibernateSession(session -> {
				NativeQuery query = session
						.createSQLQuery("select * from mdm_custom_field where name = ?1")
						.addEntity(CustomField.class)
						.setParameter(1, name);
				List<CustomField> list = query.list();
				if(list != null && !list.isEmpty()) {
					for (CustomField field : list) {
						if(field.getGroup().getAssetPath().equalsIgnoreCase(assetPath)) {
							return true;
						}
					}
				}
			return false;
		});
	}
	
	/**
	 * Resets "Y" to "N" unless the data type is Date, ignoring case. With data type "String" and
	 * "y" the result is "N". With "date" and "Y" the value is kept. A null data type also resets.
	 * The same object is changed and returned.
	 */
	private CustomField validateJobScheduleParameter(CustomField field) {
		if(field != null && field.getJobScheduleParameter() != null &&
				!"Date".equalsIgnoreCase(field.getDataType()) &&
				"Y".equalsIgnoreCase(field.getJobScheduleParameter()))
		{
			field.setJobScheduleParameter("N");
		}
		return field;
	}
	
	/**
	 * Starts one unpooled thread for each call and does not wait for it to finish.
	 */
	private void execute(Runnable r)
	{
		new Thread(r).start();
	}
}

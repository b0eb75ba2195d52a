package com.sysavio.metadatamanager.util;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class DBNameFinder {
	
	private HibernateTemplate template;
	
	private static DBNameFinder _instance = null;
    
    public DBNameFinder(HibernateTemplate template) {
    		this.template = template;
    		// Each construction replaces the shared instance, so getInstance() returns the most
    		// recently built finder, or null before any was built.
    		_instance = this;
    }
    
    
    public static synchronized DBNameFinder getInstance() {
	            return _instance;
	}
    
    
    
	/**
	 * This method will return the name of the table that the given class would be persisted in
	 * @param clazz
	 * @return - table name
	 */
	public String getTableName(Class<?> clazz){
		SessionFactory sessionFactory = template.getSessionFactory();
		ClassMetadata metadata = sessionFactory.getClassMetadata(clazz);
		// A class with no Hibernate mapping has no metadata and falls through to null.
		if(metadata instanceof AbstractEntityPersister){
			AbstractEntityPersister persister = (AbstractEntityPersister) metadata;
			return persister.getTableName();
		}
		
		return null;
	}
	
	/**
	 * This method will return the name of the given columns name
	 * @param - persister class name
	 * @param - persister business property name 
	 * @return - the database column name of the given persister business property name 
	 */
	public String getColumnName(Class<?> clazz, String property){
		SessionFactory sessionFactory = template.getSessionFactory();
		ClassMetadata metadata = sessionFactory.getClassMetadata(clazz);
		if(metadata instanceof AbstractEntityPersister){
			AbstractEntityPersister persister = (AbstractEntityPersister) metadata;
			
			// Only the first column is returned for a property that maps to several columns.
			return persister.getPropertyColumnNames(property)[0];
		}
		
		return null;
	}	
}

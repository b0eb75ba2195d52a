/*
 * Resolves the database table and column names that Hibernate maps to an entity class and
 * property. The most recently constructed instance is the one getInstance returns, so a finder
 * must be constructed before getInstance gives anything but null.
 */
package com.sysavio.metadatamanager.util;

import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class DBNameFinder {
	
	private HibernateTemplate template;
	private static DBNameFinder _instance = null;
	
	public DBNameFinder(HibernateTemplate template) {
		this.template = template;
		_instance = this;
	}
	
	public synchronized static DBNameFinder getInstance()
	{
		return _instance;
	}
	
	public String getTableName(Class<?> clazz) {
		ClassMetadata metadata = template.getSessionFactory().getClassMetadata(clazz);
		// A class Hibernate does not map yields null metadata, which fails instanceof and returns
		// null.
		if (metadata instanceof AbstractEntityPersister) {
			AbstractEntityPersister persister = (AbstractEntityPersister)metadata;
			return persister.getTableName();
		}
		return null;
	}
	
	public String getColumnName(Class<?> clazz, String property) {
		ClassMetadata metadata = template.getSessionFactory().getClassMetadata(clazz);
		if (metadata instanceof AbstractEntityPersister) {
			AbstractEntityPersister persister = (AbstractEntityPersister)metadata;
			// For a property mapped to several columns, only the first column is returned.
			return persister.getPropertyColumnNames(property)[0];
		}
		return null;
	}
}

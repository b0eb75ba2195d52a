/*
 * Holds one asset search query builder per dialect and hands out the Oracle one or the PostgreSQL
 * one, according to the Hibernate dialect in use.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.pg.PgAssetSearchQueryBuilder;

import org.hibernate.SessionFactory;
import org.hibernate.internal.SessionFactoryImpl;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class QueryBuilderFactory {
	
	private SessionFactory sessionFactory;
	private AssetSearchQueryBuilder assetSearchQueryBuilder;
	private PgAssetSearchQueryBuilder pgAssetSearchQueryBuilder;
	private ConditionBuilderFactory conditionBuilderFactory;	
	private SearchSchemaHelper schemaHelper;
	
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Sets the same field as setSessionFactory, so whichever setter runs last decides the session
	 * factory.
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.sessionFactory = hibernateTemplate.getSessionFactory();
	}
	
	
	public void setConditionBuilderFactory(
			ConditionBuilderFactory conditionBuilderFactory) {
		this.conditionBuilderFactory = conditionBuilderFactory;
	}

	public void setSchemaHelper(SearchSchemaHelper schemaHelper) {
		this.schemaHelper = schemaHelper;
	}
	
	/**
	 * Must run after the schema helper and the condition builder factory are set, since both
	 * builders receive them here; until it runs, the getter returns null.
	 */
	public void init() {
		
		assetSearchQueryBuilder = new AssetSearchQueryBuilder(schemaHelper);
		assetSearchQueryBuilder.setConditionBuilderFactory(conditionBuilderFactory);
		
		pgAssetSearchQueryBuilder = new PgAssetSearchQueryBuilder(schemaHelper);
		pgAssetSearchQueryBuilder.setConditionBuilderFactory(conditionBuilderFactory);
						
	}

	

	private boolean isOracle(){
		// The session factory must be a SessionFactoryImpl or the cast fails. The check runs on
		// every call and matches any dialect class name containing "Oracle"; every other dialect
		// gets the PostgreSQL builder.
		return ((SessionFactoryImpl)sessionFactory).getDialect().getClass().getName().contains("Oracle");
	}
		
	
	
	public AssetSearchQueryBuilder getAssetSearchQueryBuilder() {
		if (isOracle()){
			return assetSearchQueryBuilder;
		}
		else{
			return pgAssetSearchQueryBuilder;
		}		
	}
	
	
}

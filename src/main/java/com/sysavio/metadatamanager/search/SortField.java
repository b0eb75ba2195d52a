/*
 * Describes sorting on one field's value. getCondition builds a predicate that matches rows by the
 * field's ttvxpath. getSelectProperties selects that field's value column under the fixed alias
 * ordValue.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.searchimpl.querybuilder.FieldQueryBuilder;
import com.sysavio.workflow.util.SortingOrder;

public class SortField extends FieldInfo {

	
	
	private String property;
		
	SortingOrder order;
	
	/**
	 * Alias that getSelectProperties gives the selected value column.
	 */
	public static String ALIAS = "ordValue";

	


	public String getProperty() {
		return property;
	}


	public void setProperty(String property) {
		this.property = property;
	}


	public SortingOrder getOrder() {
		return order;
	}


	public void setOrder(SortingOrder order) {
		this.order = order;
	}
	

	public String getCondition(String alias) {
		
		
		
		StringBuilder fieldConditions = new StringBuilder();
		
		// An empty ttvxpath gives an empty condition.
		if (!ttvxpath.isEmpty()) {
			// Every QUOTE inside the xpath is doubled so the value stays inside its quoted
			// literal. No spaces surround EQUAL here.
			fieldConditions.append(alias + QueryConstants.PERIOD + FieldSearchKey.TTV_XPATH + QueryOperators.EQUAL.toString()
					+ QueryConstants.QUOTE
					+ getTtvxpath().replace(QueryConstants.QUOTE, QueryConstants.QUOTE + QueryConstants.QUOTE)
					+ QueryConstants.QUOTE);
		}
		
		return fieldConditions.toString();

	}
	
	public String getSelectProperties() {
		StringBuilder selectProperties = new StringBuilder();
		
		// A new FieldQueryBuilder supplies the table prefix, so this uses that builder's alias and
		// not the alias passed to getCondition.
		selectProperties.append(new FieldQueryBuilder().getAlias() + QueryConstants.PERIOD + getValueColumnName() 
				+ QueryConstants.AS
				+ ALIAS);
		
		return selectProperties.toString();
	}



}

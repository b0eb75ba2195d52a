/*
 * Assembles a "delete from" statement string from a table name and the where expressions added by
 * chained calls. build refuses an empty table, while toString renders whatever is currently set.
 */
package com.sysavio.metadatamanager.sql;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * DeleteBuilder is a generic "delete from where" SQL builder
 */
public class DeleteBuilder extends AbstractSQLBuilder {

    private String table = "";
    /**
     * Expressions are kept in the order added and handed to the inherited appendList with " where
     * " and " and ".
     */
    private List<String> wheres = new ArrayList<String>();
    
    public DeleteBuilder() {
        
    }
    
    public DeleteBuilder(String table) { 
        this.table = table;
    }
    
    public DeleteBuilder from(String table) {
        this.table = table;
        return this;
    }
    
    public DeleteBuilder where(String expr) {
        this.wheres.add(expr);
        return this;
    }
    
    @Override
    public String build() {
        // Spring's isEmpty treats both null and "" as empty, so a builder made with the no-arg
        // constructor and no from call fails here.
        if (StringUtils.isEmpty(this.table)) {
            throw new IllegalArgumentException("table cannot be empty.");
        }
        
        return toString();
    }

    @Override
    public String toString() { 
        StringBuilder sql = new StringBuilder("delete from ");
        sql.append(table);
        appendList(sql, wheres, " where ", " and ");
    
        return sql.toString();
    }
    
}

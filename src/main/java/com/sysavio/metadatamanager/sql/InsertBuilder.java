/*
 * Assembles an "insert into table (columns) values (...)" string from chained table, column and
 * values calls. build checks that a table is set, that there is at least one column and that any
 * given values match the column count, then delegates to toString. toString fills in ?
 * placeholders when no values were given.
 */
package com.sysavio.metadatamanager.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * InsertBuilder is a generic insert into columns values SQL builder.
 */
public class InsertBuilder extends AbstractSQLBuilder {
    
    private String table = "";
    private List<String> columns = new ArrayList<String>();
    /**
     * Either empty, meaning one ? per column, or one entry per column in the same order.
     */
    private List<String> values = new ArrayList<String>();
    
    public InsertBuilder() {
        
    }
    
    public InsertBuilder(String table) {
        this.table = table;
    }
    
    public InsertBuilder table(String table) {
        this.table = table;
        return this;
    }
    
    public InsertBuilder column(String name) {
        this.columns.add(name);
        return this;
    }
    
    public InsertBuilder values(String value) {
        this.values.add(value);
        return this;
    }
    
    @Override
    public String build() {
        if (StringUtils.isEmpty(table)) {
            throw new IllegalArgumentException("table cannot be empty.");
        }
        if (this.columns.isEmpty()) {
            throw new IllegalArgumentException("columns cannot be empty.");
        }
        // Zero values is allowed and means placeholders, but two columns with one value fails.
        if (!this.values.isEmpty() && this.columns.size() != this.values.size()) {
            throw new IllegalArgumentException("must set values for corresponding columns.");
        }
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("insert into ");
        sql.append(table);
        appendList(sql, this.columns, " (", ", ", ") ");
        if (this.values.isEmpty()) {
            // no values set: use a ? placeholder for each column
            this.values.addAll(Collections.nCopies(this.columns.size(), "?"));
        }
        appendList(sql, this.values, "values (", ", ", ") ");
        return sql.toString();
    }

    /**
     * Appends a closing string after the inherited appendList output, used here for the ") " after
     * each parenthesised list.
     */
    private void appendList(StringBuilder sql, List<String> list, String init, String sep, String last) {
        appendList(sql, list, init, sep);
        sql.append(last);
    }

}

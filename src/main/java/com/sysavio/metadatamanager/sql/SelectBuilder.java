package com.sysavio.metadatamanager.sql;

import com.sysavio.metadatamanager.model.SearchCriteria;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SelectBuilder is a generic "select from where group by having" SQL builder. Criteria become
 * "key = value" conditions: build() writes each value as a numbered parameter (?0, ?1, ... in the
 * order of SearchCriteria.getValueList), toString() writes it as a quoted literal, for SQL that
 * is run without parameters. A null value becomes "key is null".
 */
public class SelectBuilder extends AbstractSQLBuilder {

    private List<String> columns = new ArrayList<String>();
    private List<String> tables = new ArrayList<String>();
    private List<String> wheres = new ArrayList<String>();
    private List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
    private List<String> groupBys = new ArrayList<String>();
    private List<String> havings = new ArrayList<String>();

    public SelectBuilder column(String name) {
        columns.add(name);
        return this;
    }

    public SelectBuilder from(String table) {
        tables.add(table);
        return this;
    }

    public SelectBuilder where(String expr) {
        wheres.add(expr);
        return this;
    }

    public SelectBuilder where(SearchCriteria searchCriteria) {
        criteria.add(searchCriteria);
        return this;
    }

    public SelectBuilder groupBy(String expr) {
        groupBys.add(expr);
        return this;
    }

    public SelectBuilder having(String expr) {
        havings.add(expr);
        return this;
    }

    @Override
    public String build() {
        return render(true);
    }

    @Override
    public String toString() {
        return render(false);
    }

    private String render(boolean withParameters) {
        List<String> conditions = new ArrayList<String>(wheres);
        int parameter = 0;
        for (SearchCriteria c : criteria) {
            for (Map.Entry<String, String> entry : c.entrySet()) {
                if (entry.getValue() == null) {
                    conditions.add(entry.getKey() + " is null");
                } else if (withParameters) {
                    conditions.add(entry.getKey() + " = ?" + parameter++);
                } else {
                    conditions.add(entry.getKey() + " = '" + entry.getValue().replace("'", "''") + "'");
                }
            }
        }
        StringBuilder sql = new StringBuilder("select ");
        sql.append(String.join(", ", columns));
        appendList(sql, tables, " from ", ", ");
        appendList(sql, conditions, " where ", " and ");
        appendList(sql, groupBys, " group by ", ", ");
        appendList(sql, havings, " having ", " and ");
        return sql.toString();
    }
}

package com.sysavio.metadatamanager.sql;

import java.util.List;

/**
 * Base of the SQL builders: build() gives the statement to run.
 */
public abstract class AbstractSQLBuilder {

    public abstract String build();

    /**
     * Appends init and the items joined by sep; nothing when the list is empty.
     */
    protected void appendList(StringBuilder sql, List<String> list, String init, String sep) {
        if (list.isEmpty()) {
            return;
        }
        sql.append(init);
        sql.append(String.join(sep, list));
    }
}

/*
 * Values bind by index, so their order must match the placeholders; listAndCast runs the query and
 * returns rows under a caller-chosen type.
 */
package com.sysavio.metadatamanager.sql;

import java.util.List;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Creates native queries whose values bind to the numbered parameters ?0, ?1, ... in order.
 */
public class HibernateSQLQueryHelper {

    private HibernateSQLQueryHelper() {
    }

    @SuppressWarnings("rawtypes")
    public static NativeQuery createSQLQuery(Session session, String sql, List<?> values) {
        NativeQuery query = session.createNativeQuery(sql);
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(i, values.get(i));
        }
        return query;
    }

    @SuppressWarnings("rawtypes")
    public static NativeQuery createSQLQuery(Session session, String sql, Object... values) {
        // A lone List argument picks the List overload, not this one.
        return createSQLQuery(session, sql, java.util.Arrays.asList(values));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> List<T> listAndCast(NativeQuery query) {
        // Unchecked: a wrong T fails only where an element is used.
        return query.list();
    }
}

package com.sysavio.metadatamanager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The root context of the program over the local test database, whose schema is loaded afresh
 * from the shipped script once per test run.
 */
public final class TestDatabase {

    private static ClassPathXmlApplicationContext context;

    private TestDatabase() {
    }

    public static synchronized ClassPathXmlApplicationContext context() throws Exception {
        if (context == null) {
            loadSchema();
            context = new ClassPathXmlApplicationContext("metadatamanager-context.xml");
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T> T bean(String name) throws Exception {
        return (T) context().getBean(name);
    }

    private static void loadSchema() throws Exception {
        String url = System.getProperty("mdm.db.url", "jdbc:postgresql://localhost:5432/mdm");
        String user = System.getProperty("mdm.db.user", "mdm");
        String password = System.getProperty("mdm.db.password", "mdm");
        try (InputStream script = TestDatabase.class.getClassLoader().getResourceAsStream("sql/mdm-postgresql.sql");
                Connection connection = DriverManager.getConnection(url, user, password);
                Statement statement = connection.createStatement()) {
            statement.execute("drop schema if exists public cascade; drop schema if exists wfs cascade; create schema public");
            statement.execute(new String(script.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

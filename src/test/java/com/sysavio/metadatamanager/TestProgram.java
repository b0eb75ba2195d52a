package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import java.io.File;
import com.sysavio.metadatamanager.util.XmlUtil;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program as the servlet starts it: the root context over the local test database, whose
 * schema is loaded afresh from the shipped script once per test run, and the spec handlers of the
 * plug-ins under plugins/.
 */
public final class TestProgram {

    private static ClassPathXmlApplicationContext context;

    private TestProgram() {
    }

    public static synchronized ClassPathXmlApplicationContext context() throws Exception {
        if (context == null) {
            loadSchema();
            context = new ClassPathXmlApplicationContext("metadatamanager-context.xml");
            Properties properties = new Properties();
            properties.put("org.java.plugin.boot.pluginsRepositories", new File("plugins").getAbsolutePath());
            JPFActivator activator = new JPFActivator();
            activator.start(properties);
            new SpecificationBuilder(activator.getPluginManager(), context).buildSpecifications();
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
        try (InputStream script = TestProgram.class.getClassLoader().getResourceAsStream("sql/mdm-postgresql.sql");
                Connection connection = DriverManager.getConnection(url, user, password);
                Statement statement = connection.createStatement()) {
            statement.execute("drop schema if exists public cascade; drop schema if exists wfs cascade; create schema public");
            statement.execute(new String(script.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The text of a file under examples/.
     */
    public static String example(String name) throws Exception {
        return Files.readString(new File("examples", name).toPath());
    }

    /**
     * The document, parsed as the program parses its input.
     */
    public static Document parse(String xml) throws Exception {
        DocumentBuilder builder = XmlUtil.createDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) ->
                new InputSource(TestProgram.class.getClassLoader().getResourceAsStream("ADI.DTD")));
        return builder.parse(new InputSource(new StringReader(xml)));
    }
}

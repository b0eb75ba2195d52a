/*
 * Starts the program once for the tests and gives them a way in. The first call to context()
 * rebuilds the database schema, refreshes the Spring web context from its XML configuration,
 * registers it as the root context of a mock servlet context and initialises the servlet against
 * it. Both objects are kept in static fields and shared by every later call. get() and bean() call
 * context() first, so every test works against one database and one servlet. example() and parse()
 * supply the input documents the way the program reads them.
 */
package com.sysavio.metadatamanager;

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
import com.sysavio.metadatamanager.web.MethodInvocationServlet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The program as the web container starts it: the root context over the local test database,
 * whose schema is loaded afresh from the shipped script once per test run, and the servlet, which
 * loads the spec handlers of the plug-ins under plugins/.
 */
public final class TestProgram {

    /**
     * Built lazily in context() while the class lock is held. It is null until the first call and
     * is not replaced afterwards; servlet follows the same rule.
     */
    private static XmlWebApplicationContext context;
    private static MethodInvocationServlet servlet;

    private TestProgram() {
    }

    /**
     * Synchronized so that concurrent first callers build the context only once; after that the
     * null check lets each call return at once.
     */
    public static synchronized WebApplicationContext context() throws Exception {
        if (context == null) {
            // Runs before refresh, so the database already holds the script's tables when the
            // context starts.
            loadSchema();
            MockServletContext servletContext = new MockServletContext();
            context = new XmlWebApplicationContext();
            context.setServletContext(servletContext);
            context.setConfigLocation("classpath:metadatamanager-context.xml");
            context.refresh();
            // Registered after refresh and before servlet.init, under the standard root-context
            // attribute of the same servlet context the servlet is initialised with.
            servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
            // Set before servlet.init to the working directory, the same base that the plugins/
            // and examples/ paths resolve from.
            System.setProperty("com.sysavio.cms.product.dir", new File(".").getAbsolutePath());
            servlet = new MethodInvocationServlet();
            servlet.init(new MockServletConfig(servletContext));
        }
        return context;
    }

    /**
     * What the servlet answers to GET /mdm with the given parameters.
     */
    public static MockHttpServletResponse get(String... parameters) throws Exception {
        context();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mdm");
        // Parameters come as name/value pairs: get("a", "1", "b", "2") adds a=1 and b=2. The count
        // must be even, or the last name reads past the array end.
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Calls doGet directly, so service() dispatch is bypassed.
        servlet.doGet(request, response);
        return response;
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the caller assigns the result, as a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T bean(String name) throws Exception {
        return (T) context().getBean(name);
    }

    private static void loadSchema() throws Exception {
        // Connection settings default to a local PostgreSQL database named mdm and can be
        // overridden with the mdm.db.* system properties.
        String url = System.getProperty("mdm.db.url", "jdbc:postgresql://localhost:5432/mdm");
        String user = System.getProperty("mdm.db.user", "mdm");
        String password = System.getProperty("mdm.db.password", "mdm");
        try (InputStream script = TestProgram.class.getClassLoader().getResourceAsStream("sql/mdm-postgresql.sql");
                Connection connection = DriverManager.getConnection(url, user, password);
                Statement statement = connection.createStatement()) {
            // Drops public and wfs with everything in them and recreates only public, so the
            // script always runs on an empty schema.
            statement.execute("drop schema if exists public cascade; drop schema if exists wfs cascade; create schema public");
            // The whole script is sent as one string, which relies on the PostgreSQL driver
            // accepting several semicolon-separated statements in one execute. If the resource is
            // absent, script is null and this line throws NullPointerException.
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
        // Every external entity, whatever its public or system id, resolves to the ADI.DTD
        // classpath resource, so documents that declare that DTD parse without fetching it.
        builder.setEntityResolver((publicId, systemId) ->
                new InputSource(TestProgram.class.getClassLoader().getResourceAsStream("ADI.DTD")));
        return builder.parse(new InputSource(new StringReader(xml)));
    }
}

/*
 * Validates DOM documents against an XSD bundled on the classpath. Each thread lazily builds and
 * keeps its own Validator from that schema. validate serializes the document to text, checks it,
 * and either returns true or throws MetadataException; it never returns false. The
 * xsi:noNamespaceSchemaLocation attribute is taken off the root before checking and put back
 * afterwards only when it held a value.
 */
package com.sysavio.metadatamanager.specimpl;

import org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.util.Utils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;

/**
 * Implements a thread-safe Singleton pattern. Use the getInstance() method to get the SchemaValidator.
 * 
 */
public class SchemaValidator{

    private static SchemaValidator instance = null;

    /**
     * Keeps one Validator per thread, since javax.xml.validation validators are not thread-safe;
     * each thread parses the schema once, on its first use.
     */
    private static ValidatorThreadLocal validatorHolder = new ValidatorThreadLocal();
    
    private static String xsdResource = "/com/sysavio/metadatamanager/specimpl/ttv/schema/ECMFSpec.xsd";

    private SchemaValidator() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SchemaValidator getInstance() {
        if (instance == null) {
            instance = new SchemaValidator();
        }
        return instance;
    }
    
    private static class ValidatorThreadLocal extends ThreadLocal<Validator> {

        public ValidatorThreadLocal() {

        }

        @Override
        protected Validator initialValue() {
            try (InputStream is = getClass().getResourceAsStream(xsdResource)) {
                SchemaFactory factory = new XMLSchemaFactory();
         
                Schema schema = factory.newSchema(new StreamSource(is));
                return schema.newValidator();
            } catch (Exception ex) {
                // A schema that fails to load or parse surfaces from validatorHolder.get(), and
                // validate turns it into a MetadataException.
                throw new RuntimeException(ex);
            }
        }
    }

    public boolean validate(Document xmlDoc) throws MetadataException {

        try {
            // remove the potential XML schema attribute before validating
            String noNamespaceSchemaLoc = xmlDoc.getDocumentElement().getAttribute("xsi:noNamespaceSchemaLocation");
            if (noNamespaceSchemaLoc != null) {
                xmlDoc.getDocumentElement().removeAttribute("xsi:noNamespaceSchemaLocation");
            }
            // Validated as text, since a document built without namespaces has elements that a
            // DOM validator cannot name.
            StreamSource src = new StreamSource(new StringReader(Utils.serialize(xmlDoc)));
            Validator v = validatorHolder.get();
            v.validate(src);
            // If validation throws, this step is skipped and the document is left without the
            // attribute.
            if (noNamespaceSchemaLoc != null && !noNamespaceSchemaLoc.isEmpty()) {
                xmlDoc.getDocumentElement().setAttribute("xsi:noNamespaceSchemaLocation", noNamespaceSchemaLoc);
            }
            return true;
        } catch (Exception ex) {
            throw new MetadataException(ex.getMessage(), ex);
        }
    }

}

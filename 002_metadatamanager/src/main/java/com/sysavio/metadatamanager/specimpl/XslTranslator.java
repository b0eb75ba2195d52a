package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Use the XSLT libraries to perform the translation on the incoming doc. This
 * implementation uses the javax.xml.transform API.
 * 
 */
public class XslTranslator implements ITranslator
{
    /**
     * Logger.
     */
    private final Logger logger = Logger.getLogger(getClass());


    /**
     * Stream to our XSL source.
     */
    private InputStream xslStream;

    /**
     * Used to do the translation.
     */
    private Transformer transformer;

    /**
     * Used to load style sheets that are located in other class loaders.
     */
    private ClassLoader classLoader;

    @Override
    public void setXslStream(InputStream xslStream)
    {
        // The stylesheet is compiled here, and the resolver captures the current classLoader.
        // setClassLoader must therefore be called first, or imports resolve with a null loader.
        this.xslStream = xslStream;
        try {
            // The factory comes from this class's loader, while included stylesheets are resolved
            // through classLoader.
            TransformerFactory tf = XmlUtil.createTransformerFactory(getClass().getClassLoader());
            tf.setURIResolver(new ResourceResolver(classLoader));
            transformer = tf.newTransformer(new StreamSource(this.xslStream));
        }
        catch (TransformerConfigurationException e) {
            // Stylesheet and factory errors surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
        catch (TransformerFactoryConfigurationError e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Document translate(Document doc) throws TranslationException
    {
        logger.debug("In Translate");
        DocumentBuilder dBuilder;

        try {
            // A new builder is created on every call.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            dBuilder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        Document docOut = dBuilder.newDocument();
        DOMResult result = new DOMResult(docOut);

        try {
            // One Transformer is shared by all calls. A JAXP Transformer must not be used by
            // several threads at once, so concurrent translate calls on one instance need outside
            // synchronisation.
            transformer.transform(new DOMSource(doc), result);
            return docOut;
        }
        catch (TransformerException e) {
            // Transform failures are wrapped in RuntimeException, not the declared
            // TranslationException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setClassLoader(ClassLoader loader)
    {
        classLoader = loader;
    }

}

/*
 * Validates DOM documents against Schematron rules by compiling the rules once into an XSLT
 * stylesheet and then applying it to each document. Construction parses the rules and runs them
 * through three conversion stylesheets in turn. It writes the result to a temp file and deletes
 * stale temp files with the same logical name that earlier runs left behind. validate reads that
 * file back and transforms the document into an SVRL report. It then turns each successful-report
 * entry into a ValidationError and drops repeats. The optional classloader decides where the
 * stylesheets and resolved resources come from.
 */
package com.sysavio.metadatamanager.validation.Schematron;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SchematronValidator implements IValidator {

    protected final Logger logger = Logger.getLogger(getClass());

    private String name;
    /**
     * Temp file that holds the compiled rules stylesheet; init writes it once and every validate
     * call reads it, so validation depends on it staying in place.
     */
    private File convertedRules;

    /**
     * Used as the temp file suffix, so every compiled rules file name ends with it.
     */
    private String CONVERTED_RULES_XSL = "convertedRules.xsl";

    // Resources needed to convert Schematron to XSLT
    private static String SCHEMATRON_DSDL_INCLUDE_XSL = "iso_dsdl_include.xsl";
    /**
     * The three conversion stylesheets are loaded by bare name from the classloader and are
     * applied in init in the order they are declared.
     */
    private static String SCHEMATRON_EXPAND_XSL = "iso_abstract_expand.xsl";
    private static String SCHEMATRON_CONVERSION_XSL = "iso_svrl.xsl";

    // Resources to transform converted rules into report on errors
    private static String SVRL_URI = "http://purl.oclc.org/dsdl/svrl";
    private static String REPORT = "successful-report";
    private static String LOCATION_ATTR = "location";
    /**
     * Name of the child element whose content holds the error code, the fields and the info; only
     * the first such child of each report is read.
     */
    private static String FAILED_ASSERT_TEXT = "text";
    private static String ATTR_XPATH = "/@iso:schema";
    private static String REPLACE_ATTR_XPATH = "";

    /**
     * Separates the logical name from the random part of temp file names; cleanup matches on name
     * plus this delimiter to recognize the files.
     */
    private static String TEMP_FILE_DELIMITER = "_";

    // The converted rules of the validators built in this JVM, which cleanup leaves in place
    private static final Set<File> CONVERTED_RULES_FILES = ConcurrentHashMap.newKeySet();

    // Classloader to use when pulling resources; may be null
    private ClassLoader classLoader;

    /**
     * Reads the rules through this class's loader; classLoader stays null, so conversion and
     * resolution use the default loader and resolver.
     */
    public SchematronValidator(String logicalName, String resourcePath){
        InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath);
        init(logicalName, is);
    }

    public SchematronValidator(String logicalName, InputStream is){
        init(logicalName, is);
    }

    /**
     * The loader is assigned before init runs, because init and transform both read the field.
     */
    public SchematronValidator(String logicalName, InputStream is, ClassLoader loader){
        this.classLoader = loader;
        init(logicalName, is);
    }

    public String getName() {
        return name;
    }

    private void init(String logicalName, InputStream is){
        this.name = logicalName;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        Document rulesDoc;

        // External general and parameter entities in the rules are not fetched while parsing, and
        // any parse failure is rethrown unchecked.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            rulesDoc = builder.parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RuntimeException(e);
        }

        // Without an explicit classloader, the conversion stylesheets come from this class's loader
        ClassLoader loader = classLoader != null ? classLoader : getClass().getClassLoader();
        // Each step takes the previous step's output: includes are merged first, then abstract
        // patterns are expanded, then the result is converted into a stylesheet that emits SVRL.
        Document includedRules = transform(loader.getResourceAsStream(SCHEMATRON_DSDL_INCLUDE_XSL), rulesDoc);
        Document expandedRules = transform(loader.getResourceAsStream(SCHEMATRON_EXPAND_XSL), includedRules);
        Document convertedRulesDoc = transform(loader.getResourceAsStream(SCHEMATRON_CONVERSION_XSL), expandedRules);

        try {
            // createTempFile puts a random part between the prefix and the suffix and rejects
            // prefixes shorter than three characters, so the logical name needs at least two.
            convertedRules = File.createTempFile(logicalName + TEMP_FILE_DELIMITER, CONVERTED_RULES_XSL);
            // Files left by earlier runs are deleted; those of the validators built in this JVM,
            // this one's among them, stay.
            CONVERTED_RULES_FILES.add(convertedRules);
            cleanup(convertedRules.getParent());
            // createTempFile has already created the file empty; save overwrites it with the
            // compiled stylesheet.
            save(convertedRulesDoc, convertedRules);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes each file in the temp directory whose name contains this validator's name plus the
     * delimiter and that is not in the shared set; the filter reads getName, so name must be set
     * before this runs, as init does.
     */
    private void cleanup(String tempDir){
        File dir = new File(tempDir);

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.contains(getName()+TEMP_FILE_DELIMITER) && !CONVERTED_RULES_FILES.contains(new File(dir, name));
            }
        };

        // Results of delete are not checked, so the debug line is logged whether or not the
        // deletion succeeded.
        String[] files = dir.list(filter);
        for(String filename: files){
            File f = new File(tempDir, filename);
            f.delete();
            logger.debug("Deleted previously created file: "+tempDir+filename);
        }
    }

    /**
     * Compiles the stylesheet from the stream with a new factory on every call and writes the
     * output into a new, empty DOM document, which it returns; configuration and transform
     * failures are rethrown unchecked.
     */
    private Document transform(InputStream stream, Document input) {
        TransformerFactory tf = XmlUtil.createTransformerFactory(classLoader);

        // The resolver handles references made inside the stylesheets and draws from the explicit
        // loader when one was given.
        if(classLoader == null) {
            tf.setURIResolver(new ResourceResolver());
        } else {
            tf.setURIResolver(new ResourceResolver(classLoader));
        }

        Transformer transformer = null;
        try {
            transformer = tf.newTransformer(new StreamSource(stream));
        } catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document docOut = builder.newDocument();
            DOMResult result = new DOMResult(docOut);
            transformer.transform(new DOMSource(input), result);
            return docOut;
        } catch (ParserConfigurationException | TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ValidationError> validate(Document doc) {
        // The rules file is reopened and recompiled on each call, and try-with-resources closes
        // the stream even when the transform fails.
        try(FileInputStream stream = new FileInputStream(convertedRules)) {
            Document report = transform(stream, doc);
            return parse(report);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks all successful-report elements of the SVRL report in document order, builds one error
     * from each and skips any that isDuplicate matches against the errors already kept.
     */
    private List<ValidationError> parse(Document document) {
        List<ValidationError> errors = new ArrayList<>();
        NodeList asserts = document.getElementsByTagNameNS(SVRL_URI, REPORT);

        for (int i = 0; i < asserts.getLength(); i++) {
            Element node = (Element) asserts.item(i);
            String location = node.getAttribute(LOCATION_ATTR);
            if (location.contains(ATTR_XPATH)) {
                // If location refers to an attribute, remove it
                location = location.replace(ATTR_XPATH, REPLACE_ATTR_XPATH);
            }

            // Parse the text for the error code, error fields, and error info (if any)
            String text = node.getElementsByTagNameNS(SVRL_URI, FAILED_ASSERT_TEXT).item(0).getTextContent();

            // Split on the Constants delimiter into code, fields and info pieces at fixed
            // positions; split drops trailing empty pieces, so a text made only of delimiters
            // yields no pieces and the code stays empty.
            String[] errorText = text.split(Constants.ERROR_TEXT_DELIMITER);

            String errorCode = new String();
            List<String> errorFields = new ArrayList<>();
            List<String> errorInfo = new ArrayList<>();

            if (errorText.length > 0) {
                errorCode = errorText[Constants.ERROR_CODE_POSITION];
                // Fields are read whenever the split reached the fields position; each field is
                // split again on the info delimiter and trimmed.
                if (errorText.length > Constants.ERROR_FIELDS_POSITION) {
                    String[] errorFieldList = errorText[Constants.ERROR_FIELDS_POSITION].split(Constants.INFO_DELIMITER);

                    for (String field : errorFieldList) {
                        errorFields.add(field.trim());
                    }
                }

                // Info is read only when the split gives exactly the maximum count, so a text with
                // more pieces than that gets fields but no info.
                if (errorText.length == Constants.ERROR_MAX_ITEM_COUNT) {
                    String[] errorInfoList = errorText[Constants.ERROR_INFO_POSITION].split(Constants.INFO_DELIMITER);

                    for (String field : errorInfoList) {
                        errorInfo.add(field.trim());
                    }
                }
            }

            ValidationError error = new ValidationError(errorCode, location, errorFields, errorInfo);

            if (!isDuplicate(errors, error)) {
                errors.add(error);
            }
        }
        return errors;
    }

    /**
     * Counts as a repeat when an earlier error has the same location and code, ignoring case, and
     * the same number of fields, each of which is present in the new error. Field order and info
     * are ignored, so fields [a, b] and [b, a] match. The first earlier error that agrees on
     * location, code and field count decides the answer.
     */
    private boolean isDuplicate(List<ValidationError> errors, ValidationError error) {
        for(ValidationError e: errors){
            if(e.getErrorLocation().equalsIgnoreCase(error.getErrorLocation())){
                if(e.getErrorCode().equalsIgnoreCase(error.getErrorCode())){
                    if (e.getErrorFields().size() == error.getErrorFields().size()) {
                        for (String fieldName : e.getErrorFields()) {
                            if (!error.getErrorFields().contains(fieldName)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the document with indenting through the Xerces serializer, replacing the file's
     * content; I/O errors are rethrown unchecked.
     */
    private void save(Document doc, File outFile){
        try {
            OutputFormat format = new OutputFormat(doc);
            format.setIndenting(true);

            XMLSerializer serializer = new XMLSerializer(new FileOutputStream(outFile, false), format);

            serializer.serialize(doc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

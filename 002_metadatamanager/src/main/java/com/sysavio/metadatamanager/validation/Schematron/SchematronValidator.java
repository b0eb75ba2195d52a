package com.sysavio.metadatamanager.validation.Schematron;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Compiles a Schematron rules document into an XSLT file in the temp directory once, at
 * construction. Each validate call then runs that file and turns its SVRL reports into
 * ValidationErrors.
 */
public class SchematronValidator implements IValidator
{

	protected final Logger logger = Logger.getLogger(getClass());

	private String name;
	private File convertedRules;
	/**
	 * Temp file suffix: files are named "<name>_<random>convertedRules.xsl".
	 */
	private String CONVERTED_RULES_XSL = "convertedRules.xsl";

	private static String SCHEMATRON_DSDL_INCLUDE_XSL = "iso_dsdl_include.xsl";
	private static String SCHEMATRON_EXPAND_XSL = "iso_abstract_expand.xsl";
	private static String SCHEMATRON_CONVERSION_XSL = "iso_svrl.xsl";
	private static String SVRL_URI = "http://purl.oclc.org/dsdl/svrl";
	private static String REPORT = "successful-report";
	private static String LOCATION_ATTR = "location";
	private static String FAILED_ASSERT_TEXT = "text";
	private static String ATTR_XPATH = "/@iso:schema";
	private static String REPLACE_ATTR_XPATH = "";
	private static String TEMP_FILE_DELIMITER = "_";
	
	// optional loader for the schematron stylesheets
	private ClassLoader classLoader;
	
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Constructs the validator.
	 * 
	 * @param name
	 *            the validator name, also used to name the temporary rules file.
	 * @param rulesResource
	 *            a relative path to a schematron rules file.
	 */
	public SchematronValidator(String name, String rulesResource)
	{
		// A missing resource yields a null stream, which DocumentBuilder.parse rejects with
		// IllegalArgumentException.
		InputStream is = getClass().getClassLoader().getResourceAsStream(
				rulesResource);
		init(name, is);
	}

	/**
	 * Constructs the validator.
	 * 
	 * @param name
	 * @param is
	 */
	public SchematronValidator(String name, InputStream is)
	{
		init(name, is);
	}
	
	/**
	 * Constructs the validator.
	 * 
	 * @param name
	 * @param is
	 * @param loader
	 */
	public SchematronValidator(String name, InputStream is, ClassLoader loader)
	{
		// Must be set before init, because init and transform read it to load the stylesheets and
		// resolve their imports.
		this.classLoader = loader;
		init(name, is);
	}

	// pre-constructs the schematron xsl.
	private void init(String name, InputStream is)
	{
		this.name = name;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document rulesDoc;

		try
		{
			builder = factory.newDocumentBuilder();
			rulesDoc = builder.parse(is);
		} catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		} catch (SAXException e)
		{
			throw new RuntimeException(e);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}

		// Fall back to this class's loader when none was given.
		ClassLoader loader = (classLoader != null) ? classLoader : getClass().getClassLoader();

		// . This file implements the inclusion of external schemas into a document to be validated.
		// . This file implements sets of rules as a way to apply the same assertions to different terms.
		// . This file implements SVRL, the Schematron Validation Report Language used to report the
		//   validation results back to the user application.
		Document includedDoc = transform(loader.getResourceAsStream(SCHEMATRON_DSDL_INCLUDE_XSL), rulesDoc);
		// The order matters: abstract patterns are expanded after includes are inlined, and
		// conversion to XSLT needs both steps done.
		Document expandedDoc = transform(loader.getResourceAsStream(SCHEMATRON_EXPAND_XSL), includedDoc);
		Document convertedDoc = transform(loader.getResourceAsStream(SCHEMATRON_CONVERSION_XSL), expandedDoc);

		try
		{
			// The prefix name + "_" must be at least three characters, so name needs two or more,
			// or createTempFile throws IllegalArgumentException. cleanup also deletes this new
			// file. save recreates it at the same path, so save must stay after cleanup.
			convertedRules = File.createTempFile(name + TEMP_FILE_DELIMITER, CONVERTED_RULES_XSL);
			cleanup(convertedRules.getParent());
			save(convertedDoc, convertedRules);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}

	}

	private void cleanup(String path)
	{
		File dir = new File(path);

		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matches on name + "_" anywhere in the file name.
				return name.contains(SchematronValidator.this.getName() + TEMP_FILE_DELIMITER);
			}
		};

		String[] files = dir.list(filter);
		for (String filename : files) {
			File f = new File(path, filename);
			f.delete();
			logger.debug("Deleted previously created file: " + path + filename);
		}
	}

	/**
	 * Creates a new factory on each call. With a loader, the resolver uses it so stylesheet
	 * imports load from the same place as the stylesheets. Failures become RuntimeException.
	 */
	private Document transform(InputStream stream, Document input)
	{
		TransformerFactory tf = XmlUtil.createTransformerFactory(classLoader);
		if(classLoader == null) {
			tf.setURIResolver(new ResourceResolver());
		} else {
			tf.setURIResolver(new ResourceResolver(classLoader));
		}
		
		Transformer transformer = null;
		try
		{
			transformer = tf.newTransformer(new StreamSource(stream));
		} catch (TransformerConfigurationException e1)
		{
			throw new RuntimeException(e1);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document docOut = builder.newDocument();
			DOMResult result = new DOMResult(docOut);
			
			transformer.transform(new DOMSource(input), result);

			return docOut;
		} catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		} catch (TransformerException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ValidationError> validate(Document doc)
	{
		FileInputStream stream;
		try
		{
			// Reads the file written by init. Constructing another validator with the same name
			// deletes this file through cleanup, after which this call throws.
			stream = new FileInputStream(convertedRules);
		} catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		
		Document report = transform(stream, doc);
		return parse(report);
	}

	private List<ValidationError> parse(Document reportDoc)
	{
		List<ValidationError> errors = new ArrayList<ValidationError>();
		
		// Only svrl:successful-report elements, produced by iso:report, are read.
		// svrl:failed-assert entries are ignored.
		NodeList asserts = reportDoc.getElementsByTagNameNS(SVRL_URI, REPORT);
		
		for (int i = 0; i < asserts.getLength(); i++)
		{
			Element node = (Element) asserts.item(i);
			String location = node.getAttribute(LOCATION_ATTR);
			
			// Remove the portion of the xpath appended by Schematron, which contains the namespace was is indistinguishable from an actual element
			// on the input document, but only when used in 'schematron external rules file', not when embedded in xml.
			if (location.contains(ATTR_XPATH))
				location = location.replace(ATTR_XPATH, REPLACE_ATTR_XPATH);
			
			// Each report must have an svrl:text child, or item(0) is null and this throws
			// NullPointerException.
			String text = node.getElementsByTagNameNS(SVRL_URI, FAILED_ASSERT_TEXT).item(0).getTextContent();
			// Expected form is "CODE : f1, f2 : i1, i2". "ERR-02 : title" gives code "ERR-02 " and
			// fields ["title"]; the constructor trims the code.
			String[] errorText = text.split(Constants.ERROR_TEXT_DELIMITER);
			String errorCode = new String();
			List<String> errorFields = new ArrayList<String>();
			List<String> errorInfo = new ArrayList<String>();
			
			// If the entry has the additional info for Constants.ERROR_TEXT_DELIMITER separation, the text will be set accordingly.
			// If not just the text.
			if (errorText.length > 0)
			{
				errorCode = errorText[Constants.ERROR_CODE_POSITION];
				if (errorText.length > Constants.ERROR_FIELDS_POSITION)
				{
					String[] errorFieldList = errorText[Constants.ERROR_FIELDS_POSITION].split(Constants.INFO_DELIMITER);
					
					for (String field : errorFieldList)
					{
						errorFields.add(field.trim());
					}
				}
				
				// Info is read only with exactly three parts; text with a fourth ':' drops info
				// entirely.
				if (errorText.length == Constants.ERROR_MAX_ITEM_COUNT)
				{
					String[] errorInfoList = errorText[Constants.ERROR_INFO_POSITION].split(Constants.INFO_DELIMITER);
				
					for (String field : errorInfoList)
					{
						errorInfo.add(field.trim());
					}
				}
			}
			
			ValidationError error = new ValidationError(errorCode, location, errorFields, errorInfo);
			
			// We are expecting a single location per error entry.
			// Some rules of the schematron files have logic/test components that cannot be translated to a single location.
			// Note: syntax 'A = B or C' returns 3 or more nodes.
			if (!isDuplicate(errors, error))
				errors.add(error);
		}

		return errors;
	}

	/**
	 * A duplicate has the same location and code, ignoring case, and the same number of field
	 * names, each of which appears in the new error, in any order. Info is not compared. The first
	 * entry matching location, code and field count decides the result.
	 */
	private boolean isDuplicate(List<ValidationError> errors, ValidationError error)
	{
		for (ValidationError e : errors)
		{
			if (e.getErrorLocation().equalsIgnoreCase(error.getErrorLocation()) && e.getErrorCode().equalsIgnoreCase(error.getErrorCode()))
			{
				if (e.getErrorFields().size() == error.getErrorFields().size())
				{
					for (String fieldName : e.getErrorFields())
					{
						if (!error.getErrorFields().contains(fieldName))
						{
							return false;
						}
					}
					return true;
				}
			}
		}
		
		return false;
	}

	private void save(Document doc, File outFile)
	{
		try
		{
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			// Overwrites the file rather than appending, using the JDK's internal serializer
			// classes.
			XMLSerializer serializer = new XMLSerializer(new FileOutputStream(
					outFile, false), format);
			serializer.serialize(doc);
		} catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	
}

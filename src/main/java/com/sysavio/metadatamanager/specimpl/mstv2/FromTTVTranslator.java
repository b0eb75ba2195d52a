/*
 * Runs an XSL transformation over an incoming DOM and then rewrites up to two timestamps in the
 * result to UTC. setXslStream compiles the stylesheet once into a Transformer that each translate
 * call reuses, handing the stylesheet's URI resolver whatever loader setClassLoader stored before
 * it. translate builds a fresh output document, transforms into it, and passes it to modifyFields,
 * which splits each qualifying time into date-time and offset, strips the offset's colon through
 * fixTimeZone and reformats through getUtcTime. Configuration and transformation failures surface
 * as unchecked RuntimeExceptions rather than TranslationException.
 */
package com.sysavio.metadatamanager.specimpl.mstv2;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FromTTVTranslator implements ITranslator {

	private InputStream xslStream;
	/**
	 * Compiled by setXslStream and reused by every translate call; null until setXslStream has
	 * run.
	 */
	private Transformer transformer;
	/**
	 * Read only when setXslStream builds its resolver, so a loader set afterwards does not reach
	 * an already compiled transformer.
	 */
	private ClassLoader classLoader;
	
	private static String SHOWTIME_ELEMENT = "showtime";
	private static String START_TIME_ATTR = "startTimeInUTC";
	private static String ADDITIONAL_INFO_ELEMENT = "additionalInfo";
	private static String ADDITIONAL_INFO_NAME_ATTR_VALUE = "unModifiedStarttimeFromGLF";
	private static String ADDITIONAL_INFO_NAME_ATTR = "name";
	private static String ADDITIONAL_INFO_VALUE_ELEMENT = "value";
	
	private static String TZ_HOUR_MINUTE_DELIMITER = ":";
	private static String MINUS_DATETIME_TZ_DELIMITER = "-";
	private static String PLUS_DATETIME_TZ_DELIMITER = "+";
	private static String UTC_TIME_ZONE_CODE = "Z";
	
	private static String VALID_DATE_TIME_TZ_FORMAT_1 = "yyyy-mm-ddTHH:mm:ss-hhss";
	private static String VALID_DATE_TIME_TZ_FORMAT_2 = "yyyy-mm-ddTHH:mm:ss-hh:ss";
	/**
	 * The Z letter parses RFC 822 offsets such as -0500, the form fixTimeZone produces.
	 */
	private static String INCOMING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	private static String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	// a time that ends in a numeric offset such as -05:00 or +0500
	private static String NUMERIC_TZ_PATTERN = ".*T.*[+-]\\d\\d:?\\d\\d";
	
	
	protected final Logger logger = Logger.getLogger(getClass());
	
	@Override
	public void setXslStream(InputStream is) {
		// newTransformer reads the stream while compiling, so later translate calls do not touch
		// it.
		this.xslStream = is;
		try {
			
			// The factory gets this class's own loader, while the resolver gets the loader from
			// setClassLoader, which is null if none was set.
			TransformerFactory tf = XmlUtil.createTransformerFactory(
				this.getClass().getClassLoader());
			tf.setURIResolver(new ResourceResolver(classLoader));
			transformer = tf
					.newTransformer(new StreamSource(xslStream));
		} catch (TransformerConfigurationException e) {
			// If compiling fails the previous transformer is kept, though xslStream has already
			// been replaced.
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Document translate(Document doc) throws TranslationException {
		
		DocumentBuilder dBuilder = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			dBuilder = factory.newDocumentBuilder();	
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		
		// Each call transforms into a new empty document, so outputs of separate calls share no
		// nodes.
		Document docOut = dBuilder.newDocument();
		
		DOMResult result = new DOMResult(docOut);
		
		try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		
		// Runs on the transformed output, so the element names it looks for are those the
		// stylesheet emits.
		modifyFields(docOut);
		
		return docOut;
	}

	/**
	 * Only the first showtime and the first additionalInfo element are rewritten. A start time is
	 * converted only if it is 24 or 25 characters long, the lengths of the two
	 * VALID_DATE_TIME_TZ_FORMAT strings, and ends in a numeric offset. Those patterns are never
	 * parsed.
	 */
	private void modifyFields(Document docOut){
		
		NodeList showTimes = docOut.getElementsByTagName(SHOWTIME_ELEMENT);
		if (showTimes.getLength() > 0){
			
			Element showTime = (Element)showTimes.item(0);
			String startTime = showTime.getAttribute(START_TIME_ATTR);
			
			// Values ending in Z fail the pattern and are left untouched.
			if (((startTime != null && startTime.length() == VALID_DATE_TIME_TZ_FORMAT_1.length()) || 
					(startTime != null && startTime.length() == VALID_DATE_TIME_TZ_FORMAT_2.length())) && startTime.matches(NUMERIC_TZ_PATTERN)){
				
				// datetime-(or)+hh:mm; get '-05:00' or '+05:00' or '-0500' or '+0500'
				// handle both minus and plus
				int tzPos = startTime.lastIndexOf(PLUS_DATETIME_TZ_DELIMITER);
				if (tzPos == -1){
					tzPos = startTime.lastIndexOf(MINUS_DATETIME_TZ_DELIMITER);
				}
				// For example "...T10:00:00-05:00" splits at the last '-' into "...T10:00:00" and
				// "-05:00", which becomes "-0500", and getUtcTime then yields "...T15:00:00Z".
				String time = startTime.substring(0, tzPos);
				String timezone = startTime.substring(tzPos); 
				timezone = fixTimeZone(timezone);
				startTime = time + timezone;
				
				//convert to UTC
				String utcTime = getUtcTime(startTime);
				// When parsing fails getUtcTime returns its input, so the attribute is written
				// back with only the colon removed.
				showTime.setAttribute(START_TIME_ATTR, utcTime);
			}
		}
		
		NodeList additionalInfo = docOut.getElementsByTagName(ADDITIONAL_INFO_ELEMENT);
		if (additionalInfo.getLength() > 0){
			
			Element aInfo = (Element)additionalInfo.item(0);
			String nameAttr = aInfo.getAttribute(ADDITIONAL_INFO_NAME_ATTR);
			// getAttribute returns an empty string for a missing attribute, so the equals test
			// alone decides.
			if ((nameAttr != null && !nameAttr.isEmpty()) && nameAttr.equals(ADDITIONAL_INFO_NAME_ATTR_VALUE)){
				
				// This searches all descendants, so the first value element anywhere under this
				// additionalInfo is used, not only a direct child.
				NodeList values = aInfo.getElementsByTagName(ADDITIONAL_INFO_VALUE_ELEMENT);
				if (values.getLength() > 0){
					
					String glfStartTime = values.item(0).getTextContent();
					if (((glfStartTime != null && glfStartTime.length() == VALID_DATE_TIME_TZ_FORMAT_1.length()) || 
						(glfStartTime != null && glfStartTime.length() == VALID_DATE_TIME_TZ_FORMAT_2.length())) && glfStartTime.matches(NUMERIC_TZ_PATTERN)){
					
						int tzPos = glfStartTime.lastIndexOf(PLUS_DATETIME_TZ_DELIMITER);
						if (tzPos == -1){
							tzPos = glfStartTime.lastIndexOf(MINUS_DATETIME_TZ_DELIMITER);
						}
						String time = glfStartTime.substring(0, tzPos);
						String timezone = glfStartTime.substring(tzPos);
						timezone = fixTimeZone(timezone);
						glfStartTime = time + timezone;
						
						String utcGlfTime = getUtcTime(glfStartTime);
						// setTextContent replaces every child of the value element with one text
						// node.
						values.item(0).setTextContent(utcGlfTime);
					}
				}
			}
		}
	}
	
	// In a time zone offset, a ':' between hour & minute
	// needs to be removed
	private String fixTimeZone(String timezone){
		
		// replace removes every ':', so "+05:30" becomes "+0530"; "-0500" passes through
		// unchanged.
		if (timezone.contains(TZ_HOUR_MINUTE_DELIMITER)){
			timezone = timezone.replace(TZ_HOUR_MINUTE_DELIMITER, "");
		}
		return timezone;
	}
	
	private String getUtcTime(String time){
		
		// The parsing formatter keeps the default zone, but the numeric offset in the string fixes
		// the instant it parses.
		SimpleDateFormat sdf = new SimpleDateFormat(INCOMING_DATE_FORMAT);
		SimpleDateFormat utcSdf = new SimpleDateFormat(UTC_DATE_FORMAT);
		utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			Date localDate = sdf.parse(time);
			// Formatting in UTC and appending Z keeps the input's shape with the offset swapped
			// for Z.
			return (utcSdf.format(localDate) + UTC_TIME_ZONE_CODE);
			
		} catch (ParseException e) {
			// The error is logged and the caller gets the input back instead of an exception.
			logger.error("Failed to convert: "+ time + " to utc equivalent.", e);
		}
		
		return time;
	}
	
	@Override
	public void setClassLoader(ClassLoader loader) {
		this.classLoader = loader;
	}

}

/*
 * Loads the comma-separated XPathMapping.dat resource once, through the singleton, into two lookup
 * maps. One map goes from the first column to the second and the other goes the reverse way. The
 * resource is read through the class loader of MappingFileParser and closed after parsing.
 */
package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class XPathMappingReader {
	private static String MAPPING_DELIMITER = ",";
	private static String xPathMappingFile = "XPathMapping.dat";
	/**
	 * First column to second; a repeated key keeps the value from its last line.
	 */
	private Map<String, String> ecmfXpathLookUp = new HashMap<String, String>();
	/**
	 * Second column to first; when several lines share a second column, the last one wins.
	 */
	private Map<String, String> ttvXpathLookUp = new HashMap<String, String>();
	private static Logger logger = Logger.getLogger(XPathMappingReader.class);

	private static XPathMappingReader instance = null;

	private XPathMappingReader() {
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(xPathMappingFile)));
		readInputStream(br);
	}

	public static synchronized XPathMappingReader getInstance() {
		if (instance == null) {
			instance = new XPathMappingReader();
		}

		return instance;
	}

	private void readInputStream(BufferedReader br) throws RuntimeException {
		String line;
		try {
			while ((line = br.readLine()) != null) {
				// skip comment lines and lines without a comma
				if (line.startsWith("#") || (line.indexOf(MAPPING_DELIMITER) == -1)) {
					continue;
				} else {
					// Columns after the second are ignored.
					String[] xpathMapping = line.split(MAPPING_DELIMITER);
					ecmfXpathLookUp.put(xpathMapping[0].trim(), xpathMapping[1].trim());
					ttvXpathLookUp.put(xpathMapping[1].trim(), xpathMapping[0].trim());
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Closing failures are only logged, so an IOException from reading is still the one
			// that propagates.
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception ex) {
				logger.error("Unable to close reader ", ex);
			}
		}
	}

	/**
	 * Returns the live map, so changes made by one caller are seen by every other user of the
	 * singleton.
	 */
	public Map<String, String> getEcmfXpathLookUp() {
		return ecmfXpathLookUp;
	}

	public Map<String, String> getTtvXpathLookUp() {
		return ttvXpathLookUp;
	}

}

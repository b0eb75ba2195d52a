package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.exception.MappingFileParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for "key,value" text. Lines starting with "#" or holding no comma are skipped, a
 * repeated key keeps the last value, and readers use the platform default charset.
 */
public class MappingFileParser {

	private static final String MAPPING_DELIMITER = ",";

	/**
	 * Shared cache of parsed resources, keyed by resource name or URL path.
	 */
	private static ConcurrentHashMap<String, Map<String, String>> resourceFieldMap = new ConcurrentHashMap<String, Map<String, String>>();

	// this is a utility class, private constructor prevents instantiation
	private MappingFileParser() {
	}

	/**
	 * The name is resolved through this class's class loader, so it is relative to the classpath
	 * root.
	 */
	public static ConcurrentHashMap<String, String> readFieldMapping(String mappingResource) {
		ConcurrentHashMap<String, String> mappings = new ConcurrentHashMap<String, String>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(mappingResource)))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputStream(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	/**
	 * Keeps the first and third fields: "a,b,c" maps a to c. Lines with fewer than three fields
	 * are skipped.
	 */
	public static ConcurrentHashMap<String, String> readFieldExtMapping(String mappingResource) {
		ConcurrentHashMap<String, String> mappings = new ConcurrentHashMap<String, String>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class.getClassLoader().getResourceAsStream(mappingResource)))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputExtStream(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	/**
	 * The caller's stream is closed when reading ends, whether it succeeds or fails.
	 */
	public static Map<String, String> readFieldMapping(InputStream mappingResourceStream) {
		Map<String, String> mappings = new ConcurrentHashMap<String, String>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputStream(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	public static Map<String, String> readFieldExtMapping(InputStream mappingResourceStream) {
		Map<String, String> mappings = new HashMap<String, String>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputExtStream(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case; any other value maps to false.
	 */
	public static Map<String, Boolean> readFieldMappingWithBooleanValue(InputStream mappingResourceStream) {
		Map<String, Boolean> mappings = new HashMap<String, Boolean>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputStreamWithBooleanValue(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}
	
	public static Map<String, String> readFieldMapping(URL mappingResourceUrl) {
		Map<String, String> mappings = new HashMap<String, String>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceUrl.openConnection().getInputStream()))) {
			String line;
			while ((line = br.readLine()) != null) {
				readInputStream(mappings, line);
			}
		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	/**
	 * The outer try closes the file stream and the inner one closes the reader that wraps it.
	 */
	public static Map<String, String> readFieldMapping(File mappingResourceFile) {
		Map<String, String> mappings = new HashMap<String, String>();

		try (InputStream inputStream = new FileInputStream(mappingResourceFile)) {

			try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
				String line;
				while ((line = br.readLine()) != null) {
					readInputStream(mappings, line);
				}
			}

		} catch (IOException e) {
			// rather than forcing the calling code to handle this exception
			// we wrap it in a runtime exception to simplify usage
			throw new MappingFileParserException(e);
		}
		return mappings;
	}

	/**
	 * "a , b" maps "a" to "b" and "a," maps "a" to ""; fields after the second are ignored.
	 */
	private static void readInputStream(Map<String, String> mappings, String line) {
		// skip comment lines and lines without a comma
		if (line.startsWith("#") || (line.indexOf(MAPPING_DELIMITER) == -1)) {
			return;
		}
		String[] fieldMapping = line.split(MAPPING_DELIMITER, -1);
		mappings.put(fieldMapping[0].trim(), fieldMapping[1].trim());
	}

	private static void readInputExtStream(Map<String, String> mappings, String line) {
		// skip comment lines and lines without a comma
		if (line.startsWith("#") || (line.indexOf(MAPPING_DELIMITER) == -1)) {
			return;
		}
		String[] fieldMapping = line.split(MAPPING_DELIMITER);
		if (fieldMapping.length > 2) {
			mappings.put(fieldMapping[0].trim(), fieldMapping[2].trim());
		}
	}

	private static void readInputStreamWithBooleanValue(Map<String, Boolean> mappings, String line) {
		// skip comment lines and lines without a comma
		if (line.startsWith("#") || (line.indexOf(MAPPING_DELIMITER) == -1)) {
			return;
		}
		String[] fieldMapping = line.split(MAPPING_DELIMITER, -1);
		mappings.put(fieldMapping[0].trim(), Boolean.valueOf(fieldMapping[1].trim()));
	}

	/**
	 * Returns the value mapped to the given field in the mapping resource,
	 * or an empty string if there is none. Parsed resources are cached.
	 */
	public static String getMapping(String mappingResource, String field) {

		// Two threads that miss at the same moment may both parse the resource; the later put
		// replaces the earlier one.
		Map<String, String> fields = resourceFieldMap.get(mappingResource);

		if (fields == null) {
			fields = readFieldMapping(mappingResource);
			resourceFieldMap.put(mappingResource, fields);
		}

		return fields.containsKey(field) ? fields.get(field) : "";
	}

	public static String getMapping(URL mappingResourceUrl, String field) {

		// URL results are cached under the URL path in the same map as resource names, so the two
		// share entries when the strings match.
		Map<String, String> fields = resourceFieldMap.get(mappingResourceUrl.getPath());

		if (fields == null) {
			fields = readFieldMapping(mappingResourceUrl);
			resourceFieldMap.put(mappingResourceUrl.getPath(), fields);
		}

		return fields.containsKey(field) ? fields.get(field) : "";
	}

}

/*
 * Loads, once per process, a sectioned mapping resource supplied by a plugin and serves one
 * string-to-string map per section type. The first call to the four-argument getInstance builds
 * the single instance. The constructor asks the plugin manager for the extensions of the
 * fileFieldMapping point and takes the first one. It opens the resource named by that extension's
 * parameter through the plugin's class loader and hands the stream to readFieldMapping. Without a
 * plugin manager, or when loading fails, the map stays empty and every lookup returns null.
 */
package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

public class FileFieldMappingReader {

	private static final String PARAMETER_ID = "fileFieldMapping";
    private static final String EXTENSION_ID = "fileFieldMapping";
    private static final String PLUGIN_ID = "com.sysavio.metadata";

	private static FileFieldMappingReader instance = null;

	/**
	 * Keys are trimmed, lowercased section names from the resource; the map stays empty unless the
	 * constructor reads the resource successfully.
	 */
	Map<String, Map<String, String>> assetFileFieldMap = new HashMap<>();

	private static final Logger logger = Logger.getLogger(FileFieldMappingReader.class);

	private FileFieldMappingReader(String dataTypeMappingFile, PluginManager pm) {
		if (pm != null) {
	        try {
	            PluginRegistry plugReg = pm.getRegistry();
	            ExtensionPoint thePoint = plugReg.getExtensionPoint(PLUGIN_ID, EXTENSION_ID);
	            Collection<Extension> all = thePoint.getAvailableExtensions();
	            // Only the first available extension is read; with none, the map stays empty.
	            if (!all.isEmpty()) {
	                Extension ext = all.iterator().next();
	                Extension.Parameter param = ext.getParameter(PARAMETER_ID);
	                PluginDescriptor descriptor = ext.getDeclaringPluginDescriptor();
	                PluginClassLoader classLoader = pm.getPluginClassLoader(descriptor);
	                InputStream is = classLoader.getResourceAsStream(param.valueAsString());
	                assetFileFieldMap = readFieldMapping(is);
	            }
	        } catch (Exception e) {
	            // Any failure while locating or reading the resource is logged as a warning and
	            // leaves the map empty rather than failing construction.
	            logger.warn("Could not read the FileFieldMapping.dat file of your com.sysavio.metadata plugin.", e);
	        }
		}
	}

	public static FileFieldMappingReader getInstance() {
		return getInstance(null, null);
	}

	public static FileFieldMappingReader getInstance(String file) {
		return getInstance(file, null);
	}
	
	public static FileFieldMappingReader getInstance(PluginManager pm) {
		return getInstance(null, pm);
	}

	public static synchronized FileFieldMappingReader getInstance(String dataTypeMappingFile, PluginManager pm) {
		// Arguments only matter on the first call; later calls return the existing instance
		// whatever they pass, so calling getInstance() before a plugin-aware call fixes an empty
		// mapping for the rest of the process.
		if (instance == null) {
			if (dataTypeMappingFile == null) {
				dataTypeMappingFile = "FileFieldMapping.dat";
			}
			instance = new FileFieldMappingReader(dataTypeMappingFile, pm);
		}

		return instance;
	}

	/**
	 * Lookup is exact, so type must already be lowercase to match a stored section; an unknown
	 * type gives null.
	 */
	public Map<String, String> getAssetFileFieldMap(String type) {
		return assetFileFieldMap.get(type);
	}

	private static Map<String, Map<String, String>> readFieldMapping(InputStream is) {
		String type = "";
		Map<String, String> fieldMap = null;
		String line = "";
		Map<String, Map<String, String>> map = new HashMap<>();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			while ((line = br.readLine()) != null) {
				if (!"".equals(line)) {
					if (line.startsWith("[")) {
						// A header such as "[ Video ]" becomes the key "video" after removing both
						// brackets, trimming and lowercasing.
						type = line.replaceAll("\\[", "");
						type = type.replaceAll("\\]", "");
						type = type.trim().toLowerCase();
						// A repeated header keeps its existing map, so rows under it are merged
						// in, and a later row with the same key overwrites an earlier one.
						if (!map.containsKey(type)) {
							fieldMap = new HashMap<>();
							map.put(type, fieldMap);
						}
					} else {
						// Rows go into the map of the most recent header; the split limit of -1
						// keeps empty trailing fields, so "title," maps "title" to an empty
						// string, and fields after the second are ignored.
						String[] fields = line.split(",", -1);
						map.get(type).put(fields[0].trim(), fields[1].trim());
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return map;
	}

}

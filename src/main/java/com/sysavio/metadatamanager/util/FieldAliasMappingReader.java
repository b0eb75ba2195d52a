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

/**
 * The Class FieldAliasMappingReader. This class basically reads and stores the FieldAliasMapping.dat file
 * into an internal map
 */
public class FieldAliasMappingReader {
	
	/** The Constant PARAMETER_ID. */
	private static final String PARAMETER_ID = "fieldAliasMapping";
	
	/** The Constant EXTENSION_ID. */
	private static final String EXTENSION_ID = "fieldAliasMapping";
	
	/** The Constant PLUGIN_ID. */
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	
	/** The mapping delimiter. */
	private static String MAPPING_DELIMITER = ",";

	/** The singleton instance. */
	private static FieldAliasMappingReader instance = null;

	/**
	 * Cache of aliases for every field in
	 * the mapping file.
	 */
	Map<String, String> aliasMap;
	
	/** The logger. */
	private static final Logger logger = Logger.getLogger(FieldAliasMappingReader.class);

	/**
	 * Gets the singleton instance.
	 *
	 * @param aliasMappingFile the path to the alias mapping file
	 * @param pm the plugin manager
	 * @return the singleton instance
	 */
	public static synchronized FieldAliasMappingReader getInstance(String aliasMappingFile, PluginManager pm) {
		// Only the first call builds the instance. The file name is used only in the warning; the
		// resource actually read comes from the extension parameter.
		if (instance == null) {
			if (aliasMappingFile == null) {
				aliasMappingFile = "FieldAliasMapping.dat";
			}
			instance = new FieldAliasMappingReader(aliasMappingFile, pm);
		}
		return instance;
	}

	/**
	 * Gets the singleton instance.
	 *
	 * @param pm the plugin manager
	 * @return the singleton instance
	 */
	public static FieldAliasMappingReader getInstance(PluginManager pm) {
		return getInstance(null, pm);
	}

	/**
	 * Gets the singleton instance.
	 *
	 * @return the singleton instance
	 */
	public static FieldAliasMappingReader getInstance() {
		return getInstance(null, null);
	}

	/**
	 * Instantiates a new field alias mapping reader.
	 *
	 * @param aliasMappingFile the alias mapping file
	 * @param pm the plugin manager
	 */
	private FieldAliasMappingReader(String aliasMappingFile, PluginManager pm) {
		// Without a plugin manager, aliasMap stays null and getAliasMap returns null.
		if (pm != null) {
			try {
				// get the plugin extension point for field name mapping,
				// then extract the parameter
				PluginRegistry pluginRegistry = pm.getRegistry();
				ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID,EXTENSION_ID);
				Collection<Extension> extensions = point.getAvailableExtensions();

				if(!extensions.isEmpty()){
					// Only the first available extension is used; any others are ignored.
					Extension extension = extensions.iterator().next();
					Extension.Parameter param = extension.getParameter(PARAMETER_ID);
					PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
					PluginClassLoader classLoader = pm.getPluginClassLoader(descriptor);
					// read the preloaded mapping file
					InputStream is = classLoader.getResourceAsStream(param.valueAsString());
					loadAliasMap(is);
				}
			}catch (Exception e) {
				logger.warn("You do not have " + aliasMappingFile +" file in your "+ PLUGIN_ID + " plugin.", e); 
			}
		}
	}
	
	
	/**
	 * Load alias map
	 *
	 * @param is the input stream of the mapping file
	 */
	private void loadAliasMap(InputStream is) throws RuntimeException{
		// The map is assigned before reading, so a read failure leaves the lines read so far in
		// it.
		aliasMap = new HashMap<String, String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try{
			String line;
			while ((line = br.readLine()) != null) {
				// A line counts as a comment only if "#" is its very first character. Lines
				// without a comma are skipped.
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) {
					String[] fieldMapping = line.split(MAPPING_DELIMITER, -1);
					// For example, "title , Title" maps "title" to "Title". Text after a second
					// comma is dropped, and for a repeated key the later line wins.
					aliasMap.put(fieldMapping[0].trim(), fieldMapping[1].trim());
				} 
			}
		}catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			// Closing the reader also closes the plugin's input stream.
			try{
				if(br != null){
					br.close();
				}
			}catch(Exception ex){
				logger.error("Unable to close reader ", ex);
			}
		}
	}
	
	/**
	 * Gets the alias map.
	 *
	 * @return the alias map
	 */
	public Map<String, String> getAliasMap(){
		// Returns the internal map itself, or null if nothing was loaded.
		return aliasMap;
	}
}

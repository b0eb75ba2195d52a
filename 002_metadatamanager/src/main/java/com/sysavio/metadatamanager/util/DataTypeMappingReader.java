package com.sysavio.metadatamanager.util;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

public class DataTypeMappingReader {
	
	private static final String PARAMETER_ID = "dataTypeMappingFile";
	private static final String EXTENSION_ID = "customFieldDataTypeMapping";
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	
    //Singleton instance of this class
	private static DataTypeMappingReader instance = null;
	
	Map<String, String> dataTypeXpathMap;
	
    private static final Logger logger = Logger.getLogger(DataTypeMappingReader.class);
    
    protected DataTypeMappingReader (String dataTypeMappingFile, PluginManager pm) {
    	dataTypeXpathMap = MappingFileParser.readFieldMapping(dataTypeMappingFile);

    	// Without a plugin manager only the base mapping file is read.
    	if ( pm != null ) {
    		try {
    			PluginRegistry pluginRegistry = pm.getRegistry( );
    			ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_ID );
    			Collection<Extension> extensions = point.getAvailableExtensions();
    			if(!extensions.isEmpty()){
    				// Only the first available extension is used; any others are ignored.
    				Extension extension = extensions.iterator().next();
    				Extension.Parameter param = extension.getParameter(PARAMETER_ID);
    				PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
    				PluginClassLoader classLoader = pm.getPluginClassLoader(descriptor);
    				InputStream is = classLoader.getResourceAsStream(param.valueAsString());	
    				Map<String, String> map = MappingFileParser.readFieldMapping(is);
    				// Entries from the plugin mapping replace base entries that have the same
    				// xpath.
    				dataTypeXpathMap.putAll(map);
    			} 
    		} catch(Exception e) {
    			logger.warn("You do not have a cfDataTypeMapping.dat in your com.sysavio.metadata plugin.", e);
    		}
    	}
    }
    
    public static DataTypeMappingReader getInstance() {
    	return getInstance(null, null);
    }
    
    public static DataTypeMappingReader getInstance(PluginManager pm) {
    	return getInstance(null, pm);
    }
    
    public static synchronized DataTypeMappingReader getInstance(String dataTypeMappingFile, PluginManager pm){
	    // Only the first call creates the instance; the file and plugin manager passed on any
	    // later call are ignored.
	    if (instance == null) {
	    	if ( dataTypeMappingFile == null )
	    		dataTypeMappingFile = "DatatypeMapping.dat";
	        instance = new DataTypeMappingReader(dataTypeMappingFile, pm);
	    }
	    return instance;
    }
    
    public Map<String, String> getDataTypeXpathMap() {
    	return dataTypeXpathMap;
    }
    
    /**
     * Determine the data type for given TTV Xpath
     * @param ttvXPath
     * @return
     */
	public  String determineDataType( String ttvXPath ) {
		
		String type = null;
		
		if ( dataTypeXpathMap.containsKey( ttvXPath ) )	{ type = dataTypeXpathMap.get( ttvXPath ); }
		
		return type;
	}
	
	/**
	 * Determines whether a node has children subnode.  For example if given
	 * ttvXpath is /root/Fields/Live, it will return true since the xpaths 
	 * /root/Fields/Live/CallSign, /root/Fields/Live/SubChannel etc... are children.
	 * @param ttvXPath - parent xpath (for example /root/Fields/Live)
	 * @return
	 */
	public boolean hasChildren(String ttvXPath){
		// The trailing slash stops a sibling that shares a prefix from counting; /root/Fields/Live
		// does not match /root/Fields/LiveEvent.
		String prefix = ttvXPath + "/";
		for(String key : dataTypeXpathMap.keySet()){
			if(key.startsWith(prefix)){
				return true;
			}
		}
		return false;
	}
}

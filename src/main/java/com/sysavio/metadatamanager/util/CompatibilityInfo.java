/*
 * Holds a lazily created singleton that reads the TTV binder version from the "compatibility"
 * extension point of the com.sysavio.metadata plugin; Binder uses this version to choose element
 * names. Only the first getInstance call builds the instance, and the plugin manager passed to
 * later calls is ignored.
 */
package com.sysavio.metadatamanager.util;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;

public class CompatibilityInfo {
	private static final String PARAMETER_ID = "ttvBinderVersion";
	private static final String EXTENSION_ID = "compatibility";
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	private static CompatibilityInfo instance = null;
	/**
	 * Stays null when no manager was given, when no extension is available or when reading fails;
	 * "1.5" is set only when an extension exists but lacks the parameter.
	 */
	String ttvBinderVersion;
	private static final Logger logger = Logger.getLogger(CompatibilityInfo.class);
	
	private CompatibilityInfo(PluginManager pm)
	{
		if (pm != null)
		{
			Extension extension;
			try {
				PluginRegistry pluginRegistry = pm.getRegistry();
				ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_ID);
				Collection<Extension> extensions = point.getAvailableExtensions();
				if (!extensions.isEmpty())
				{
					// Only the first available extension is consulted.
					extension = extensions.iterator().next();
					Extension.Parameter param = extension.getParameter(PARAMETER_ID);
					if (param != null)
						ttvBinderVersion = param.valueAsString();
					else
					{
						logger.warn("ttvBinderVersion not defined in your com.sysavio.metadata plugin. Defaulting to 1.5");
						ttvBinderVersion = "1.5";
					}
				}
			} catch (Exception e) {				
				logger.warn("Error reading ttvBinderVersion parameter in com.sysavio.metadata plugin", e);
			}
		}
	}
	
	public synchronized static CompatibilityInfo getInstance(PluginManager pm)
	{
		if (instance == null)
			instance = new CompatibilityInfo(pm);
		return instance;
	}
	
	public static CompatibilityInfo getInstance()
	{
		// If this is the first call, the instance is built with no manager and keeps a null
		// version.
		return getInstance(null);
	}
	
	public String getTtvBinderVersion()
	{
		return ttvBinderVersion;
	}
}

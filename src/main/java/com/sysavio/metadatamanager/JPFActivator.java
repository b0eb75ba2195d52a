/*
 * Builds a plugin manager from supplied properties and keeps it for callers of getPluginManager,
 * which returns null until start has run.
 */
package com.sysavio.metadatamanager;

import java.util.Collection;
import java.util.Properties;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.util.ExtendedProperties;

public class JPFActivator {
	
	private PluginManager pluginManager;
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void start(Properties props) {
		ExtendedProperties properties = new ExtendedProperties(props);
		pluginManager = ObjectFactory.newInstance(properties).createManager();
		PluginsCollector collector = new DefaultPluginsCollector();
		try {
			collector.configure(properties);
			Collection<PluginManager.PluginLocation> pluginLocations = collector.collectPluginLocations();
			// publishPlugins takes an array, so the collected locations are copied into one of
			// matching size.
			pluginManager.publishPlugins(pluginLocations.toArray(new PluginManager.PluginLocation[pluginLocations.size()]));
			pluginManager.getRegistry().checkIntegrity(pluginManager.getPathResolver(), true);
		} catch (Exception e) {
			// Any failure while configuring, collecting, publishing or checking is rethrown
			// unchecked, but pluginManager was already assigned before the try.
			throw new RuntimeException(e);
		}
	}

	public void stop() {
	}

}

/*
 * Holds what the UI needs to render a specification: the root of the title configuration tree, a
 * class loader, a resource bundle for labels, a table configuration path and autofill providers.
 * TitleConf and Variable read the bundle from here to localize aliases and display names.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Includes the specification information that is used to render the UI.
 *
 */
public class UISpecification {
	
	private TitleConf rootTitleConf;
	private ClassLoader classLoader;
	private ResourceBundle bundle;
	private String tableConfigurationPath;
	private List<AutofillProvider> autofillProviders = new ArrayList<AutofillProvider>(1);
	
	public TitleConf getRootTitleConf() {
		return rootTitleConf;
	}
	
	public void setRootTitleConf(TitleConf rootTitleConf) {
		this.rootTitleConf = rootTitleConf;
	}
	
	public ClassLoader getClassLoader() {
		return classLoader;
	}
	
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
	
	public ResourceBundle getBundle() {
		return bundle;
	}
	
	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public String getTableConfigurationPath() {
		return tableConfigurationPath;
	}

	public void setTableConfigurationPath(String tableConfigurationPath) {
		this.tableConfigurationPath = tableConfigurationPath;
	}

	/**
	 * When a bundle is set, every call overwrites each provider's display name with the bundle
	 * string keyed by the provider's name. ResourceBundle.getString throws
	 * MissingResourceException for an absent key.
	 */
	public List<AutofillProvider> getAutofillProviders() {
		if(bundle != null){
			for(AutofillProvider p : autofillProviders){
				p.setDisplayName(bundle.getString(p.getName()));
			}
		}
		return autofillProviders;
	}

	public void addAutofillProvider(AutofillProvider provider) {
		this.autofillProviders.add(provider);
	}

	/**
	 * Returns the root followed by its descendants in pre-order; the root must already be set.
	 */
	public List<TitleConf> getAllTitleConf(){
		List<TitleConf> allTitleConf = new ArrayList<TitleConf>();
		
		allTitleConf.add(rootTitleConf);
		allTitleConf.addAll(rootTitleConf.getAllDescendants());
		
		return allTitleConf;
	}

	/**
	 * Returns the table extension configuration loaded from the table configuration path.
	 * 
	 * @return the table configuration stream or null if the resource is not found.
	 */
	public InputStream getTableExtensionConfiguration() {
		return classLoader.getResourceAsStream(tableConfigurationPath);
	}

}

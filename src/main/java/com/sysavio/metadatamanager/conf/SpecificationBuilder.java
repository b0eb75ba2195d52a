/*
 * Finds every extension of the plugin registry's "specification" extension point and turns each
 * into an ISpecHandler with translators, an optional validator, a rule manager and mapping
 * resources. It then publishes the handlers, keyed by alias, into SpecHandlerFactory's shared
 * handler map. The constructor takes the two DAOs from the Spring context, and buildSpecifications
 * must be called after it. For each extension, a child Spring context is loaded from the plugin's
 * XML file using the plugin's class loader, and the handler bean is looked up under the alias. The
 * create helpers all resolve class names from extension parameters through loadClass and build
 * instances by reflection, wrapping any failure in a RuntimeException.
 */
package com.sysavio.metadatamanager.conf;

import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.RuleManagerBase;
import com.sysavio.metadatamanager.util.MappingFileParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpecificationBuilder {
	private static final Logger logger = Logger.getLogger(SpecificationBuilder.class);
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	private static final String EXTENSION_POINT_ID = "specification";
	/**
	 * Supplies both the plugin registry and the class loader of each declaring plugin.
	 */
	private PluginManager pluginManager = null; 
	protected MetadataManagerDAO metadataManagerDAO;
	protected RuleManagerDAO ruleManagerDAO;
	/**
	 * Holds the handler being built in the current loop pass; it is overwritten for each
	 * extension.
	 */
	protected ISpecHandler specHandler;
	/**
	 * Alias to handler; a repeated alias replaces the earlier handler.
	 */
	protected Map<String, ISpecHandler> specHandlerMap;
	/**
	 * Filled only for extensions that declare a non-empty mappingResource.
	 */
	protected Map<String, URL> identifierMappingResourceMap;
	/**
	 * Acts as parent of every plugin context and as the source of the DAO and factory beans.
	 */
	private ApplicationContext context;
	
	public SpecificationBuilder(final PluginManager pluginManager, ApplicationContext context) {
        this.pluginManager = pluginManager;
        this.context = context;
        this.specHandlerMap = new HashMap<String, ISpecHandler>();
        identifierMappingResourceMap = new HashMap<String, URL>();
        // If either bean name is missing from the context, getBean throws and construction fails.
        metadataManagerDAO = (MetadataManagerDAO)context.getBean("metadataManagerDAOImpl");
        ruleManagerDAO = (RuleManagerDAO)context.getBean("ruleManagerDAOImpl");
	}
	
	public void buildSpecifications() {
		logger.info("Building Specifications");
		final PluginRegistry pluginRegistry = pluginManager.getRegistry();
		final ExtensionPoint point = pluginRegistry
	            .getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
		final Collection<Extension> extensions = point.getAvailableExtensions();
		for (Extension extension : extensions) {
			String alias, contextFile;
			PluginDescriptor descriptor = extension
	                .getDeclaringPluginDescriptor();
	        PluginClassLoader classLoader = pluginManager
	                .getPluginClassLoader(descriptor);
	        // The alias is required because it is used as the bean name, the map key, the rule
	        // manager's spec and the validator name prefix.
	        alias = extension.getParameter("alias").valueAsString();
	        if(StringUtils.isEmpty(alias)) {
	        	throw new RuntimeException("Alias Not Specified!");
	        }
	        contextFile = extension.getParameter("spechandler").valueAsString();
	        // The handler XML is resolved through the plugin's own class loader, so it is found
	        // inside that plugin's resources.
	        final URL contextUrl = (URL) classLoader.getResource(contextFile);
	        
	        String path = contextUrl.getPath();
	        // Only the URL's path part is kept and prefixed with "file:" so the file system
	        // context reads it; for example, a path of /plugins/a/spec.xml becomes
	        // file:/plugins/a/spec.xml.
	        path = "file:" + path;
	        // Making the main context the parent lets plugin bean definitions refer to beans of
	        // the main application.
	        try(FileSystemXmlApplicationContext jpfContext = new FileSystemXmlApplicationContext(context)){
	        	jpfContext.setConfigLocation(path);
	        	jpfContext.setClassLoader(classLoader);
	        	// The location and class loader must be set before refresh, because refresh is the
	        	// step that loads and instantiates the definitions.
	        	jpfContext.refresh();
	        	specHandler = (ISpecHandler)jpfContext.getBean(alias);
	        	specHandler.setAlias(alias);
	        }
	        // Each of the remaining parameters is optional; an absent parameter or an empty value
	        // skips that step.
	        Extension.Parameter param = extension.getParameter("mappingResource");
	        if(param != null) {
	        	String mappingResource = param.valueAsString();
	        	if(StringUtils.isNotEmpty(mappingResource)) {
	        		URL url = (URL) classLoader.getResource(mappingResource);
	        		specHandler.setMappingResourceUrl(url);
	        		identifierMappingResourceMap.put(alias, url);
	        	}
	        }
	        
	        param = extension.getParameter("specSpecificTTVXpathsFileName");
	        if(param != null) {
	        	String specSpecificTTVXpathsFileName = param.valueAsString();
	        	if(StringUtils.isNotEmpty(specSpecificTTVXpathsFileName)) {
	        		InputStream specSpecificTTVXpathsFileNameStream = classLoader.getResourceAsStream(specSpecificTTVXpathsFileName);
	        		specHandler.setSpecSpecificTTVXpathsStream(specSpecificTTVXpathsFileNameStream);
	        	}
	        }
	        ITranslator toTranslator = null;
	        // If toTTV is present, the extension must also name a toTtvTranslator class, otherwise
	        // loadClass throws; if it is absent, the handler gets a null translator.
	        param = extension.getParameter("toTTV");
	        if(param != null) {
	        	String toTTVXslPath = param.valueAsString();
	        	toTranslator = createToTranslator(extension, classLoader, toTTVXslPath);
	        }
	        specHandler.setToTTV(toTranslator);
	        
	        ITranslator fromTranslator = null;
	        param = extension.getParameter("fromTTV");
	        if(param != null) {
	        	String fromTTVXslPath = param.valueAsString();
	        	fromTranslator = createFromTranslator(extension, classLoader, fromTTVXslPath);
	        }
	        specHandler.setFromTTV(fromTranslator);
	        
	        param = extension.getParameter("schematronValidator");
	        if(param != null) {
	        	String validatorFilePath = param.valueAsString();
	        	if(StringUtils.isNotEmpty(validatorFilePath)) {
	        		InputStream validatorStream = classLoader.getResourceAsStream(validatorFilePath);
		        	IValidator validator =  createValidator(extension, classLoader, alias, validatorStream);
		        	Map<String, IValidator> validatorMap = new HashMap<String, IValidator>();
		        	// The single validator is keyed by alias plus "Validator"; for example, alias
		        	// "dc" gives "dcValidator", the same name passed to the validator constructor.
		        	validatorMap.put(alias + "Validator", validator);
		        	specHandler.setRuleValidators(validatorMap);
	        	}
	        }
	        
	        // Unlike the other parts, a rule manager is mandatory, because loadClass throws when
	        // the ruleManager parameter is missing or blank.
	        RuleManagerBase ruleManager = createRuleManager(extension, classLoader);
	        ruleManager.setSpec(alias);
	        ruleManager.setRuleManagerDAO(ruleManagerDAO);
	        param = extension.getParameter("defaultRuleSet");
	        if(param != null) {
	        	String defaultRuleSetFilePath = param.valueAsString();
	        	if(StringUtils.isNotEmpty(defaultRuleSetFilePath)) {
	        		InputStream ruleSetStream = classLoader.getResourceAsStream(defaultRuleSetFilePath);
	        		// The rule set file is parsed into a map from field name to a Boolean flag,
	        		// which becomes the rule manager's defaults.
	        		Map<String, Boolean> defaultRuleSetMap = MappingFileParser.readFieldMappingWithBooleanValue(ruleSetStream);
	        		ruleManager.setDefaultRuleSet(defaultRuleSetMap);
	        	}
	        }
	        
	        specHandler.setRuleManager(ruleManager);
	        specHandlerMap.put(alias, specHandler);
	        
		}
		//register beans with spring factory
		context.getBean("specHandlerFactory");//referencing to register the bean first
		// putAll merges into the factory's static map, replacing any entry that already exists
		// under the same alias.
		SpecHandlerFactory.getHandlers().putAll(specHandlerMap);
		logger.info("Finished building Specifications");
	}

	
	/**
	 * XslTranslator receives the plugin class loader and XSL path in its constructor; any other
	 * class needs a public no-arg constructor and gets them through its setters.
	 */
	private ITranslator createToTranslator(Extension extension, PluginClassLoader classLoader, String xslPath) throws RuntimeException {
		ITranslator toTranslator;
		Class<?> toTranslatorClass = loadClass(extension, classLoader,"toTtvTranslator");
		try {
			//Handling  constructor injection only for XslTranslator
			//factory based injection through spring could be used instead
			if(toTranslatorClass.getCanonicalName().equals("com.sysavio.metadatamanager.specimpl.XslTranslator")) {
				toTranslator = (ITranslator) toTranslatorClass.getConstructor(ClassLoader.class, String.class).newInstance(classLoader,xslPath);
			}else {
				toTranslator = (ITranslator)toTranslatorClass.newInstance();
				toTranslator.setClassLoader(classLoader);
				// getResourceAsStream returns null when the XSL path is not found in the plugin.
				toTranslator.setXslStream(classLoader.getResourceAsStream(xslPath));
			}
		}catch (Exception e) {
			// Any reflective failure, such as a missing constructor or a class that is not an
			// ITranslator, ends up here.
			throw new RuntimeException("Failed to create instance of " + toTranslatorClass.getName(),e);
		}
		return toTranslator;
	}

	/**
	 * Mirrors createToTranslator but reads the class name from the fromTtvTranslator parameter.
	 */
	private ITranslator createFromTranslator(Extension extension, PluginClassLoader classLoader, String xslPath) throws RuntimeException{
		ITranslator fromTranslator;
		Class<?> fromTranslatorClass = loadClass(extension, classLoader, "fromTtvTranslator");
		try {
			//Handling  constructor injection only for XslTranslator
			//factory based injection through spring could be used instead
			if(fromTranslatorClass.getCanonicalName().equals("com.sysavio.metadatamanager.specimpl.XslTranslator")) {
				fromTranslator = (ITranslator) fromTranslatorClass.getConstructor(ClassLoader.class, String.class).newInstance(classLoader,xslPath);
			}else {
				fromTranslator = (ITranslator)fromTranslatorClass.newInstance();
				fromTranslator.setClassLoader(classLoader);
				fromTranslator.setXslStream(classLoader.getResourceAsStream(xslPath));
			}
		}catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + fromTranslatorClass.getName(),e);
		}
		return fromTranslator;
	}
	
	private RuleManagerBase createRuleManager(Extension extension, PluginClassLoader classLoader) throws RuntimeException{
		RuleManagerBase ruleManager;
		Class<?> ruleManagerClass = loadClass(extension, classLoader, "ruleManager");
		try {
			// The configured class must have an accessible no-argument constructor and must extend
			// RuleManagerBase; a failed cast is also wrapped below.
			ruleManager = (RuleManagerBase)ruleManagerClass.newInstance();
		}catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + ruleManagerClass.getName(),e);
		}
		return ruleManager;
	}

	private IValidator createValidator(Extension extension, PluginClassLoader classLoader, String alias,
			InputStream validatorStream) throws RuntimeException {
		IValidator validator;
		Class<?> validatorClass = loadClass(extension, classLoader, "validator");
		try {
			// The validator class must declare a (String, InputStream, ClassLoader) constructor.
			validator = (IValidator) validatorClass.getConstructor(String.class, InputStream.class, ClassLoader.class).newInstance(alias + "Validator",validatorStream, classLoader);
		}catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + validatorClass.getName(),e);
		}
		return validator;
	}
	

	private Class<?> loadClass(Extension extension, PluginClassLoader classLoader, String paramName) throws RuntimeException {
		Extension.Parameter className = extension.getParameter(paramName);
		String classNameStr = (className!=null?className.valueAsString():null);
		// A missing parameter and a blank or whitespace-only value both count as not configured.
		if(classNameStr == null || classNameStr.trim().length() == 0) {
			throw new RuntimeException("CLass not configured -  " + paramName + "Make sure to set the class in the plugin ");
		}
		try {
			// Loading through the plugin class loader lets the class exist only inside that
			// plugin's own code.
			Class<?> clazz = classLoader.loadClass(classNameStr);
			return clazz;
		} catch (ClassNotFoundException e) {
			 throw new RuntimeException("Failed to load class " + classNameStr, e);
		}
	}
	
}

/*
 * Exposes Metadata Manager operations over HTTP GET: doGet reads the "method" parameter, picks a
 * branch by name (case-insensitive up to checkTransaction, case-sensitive from checkPMM on), and
 * prints each result or caught exception to the response as plain lines. init runs once before any
 * request, starting the JPF plugin manager on the install folder's plugins directory and building
 * the specifications, which the spec handlers looked up later by name depend on. The transactional
 * branches fetch a transaction manager bean from the Spring web context, open a
 * PROPAGATION_REQUIRED transaction, and commit it or roll it back before rethrowing a
 * RuntimeException. Request file paths go through getInputFile, which rejects any that resolve
 * outside the install folder.
 */
package com.sysavio.metadatamanager.web;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.consumer.Consumer;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Servlet that invokes a Metadata Manager operation chosen by the "method"
 * request parameter and prints the result.
 */
public class MethodInvocationServlet extends HttpServlet 
{

	private static final long serialVersionUID = 446335046840681084L;

	/**
	 * Key under which the absolute plugins folder path is handed to JPFActivator.start.
	 */
	private static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";
	
	/**
	 * System property naming the product install folder; both the plugins folder and every request
	 * file path are resolved against it.
	 */
	private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
	   
	@Override
	public void init() throws ServletException 
	{
		// Keeps the GenericServlet setup before the plugin manager is started.
		super.init();
		ServletContext servletContext = getServletContext();
		// Spring returns null here when no root web application context was loaded; the value is
		// passed on unchecked.
		WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext
						(servletContext);
		initMDM(wac);
	}

	/**
	 * Dispatches on the method parameter; a name that matches no branch writes nothing and leaves
	 * an empty response.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
            ServletContext servletContext = getServletContext();
            WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext
            				(servletContext);
            String methodName = request.getParameter("method");
            if (methodName == null) {
            	// Missing parameter ends the request with 400 before the writer is opened or any
            	// Consumer is built.
            	response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The parameter method is missing.");
            	return;
            }
            PrintWriter out = response.getWriter();
            // A fresh Consumer wrapping the web context is built per request; nothing is kept
            // between requests.
            Consumer consumer = new Consumer(wac);
            if (methodName.equalsIgnoreCase("save"))
            {
                String filePath = request.getParameter("filePath");
               	String spec = request.getParameter("spec");
               	// getInputFile throws IllegalArgumentException for paths outside the install
               	// folder, which is not caught here and leaves doGet.
               	long id = consumer.saveDocument(getInputFile(filePath).getPath(), spec);
               	out.println("Saved asset with ttv id: " + id);
            }
            else if (methodName.equalsIgnoreCase("validate")) 
            {
               	String filePath = request.getParameter("filePath");
               	String spec = request.getParameter("spec");
               	String locale = request.getParameter("locale");
               	String result = consumer.validateDocument(getInputFile(filePath).getPath(), spec, locale);
   				out.println("Validation Results: ");
   				out.println(result);
            } 
			else if (methodName.equalsIgnoreCase("get")) 
            {
               	String id = request.getParameter("id");
            	String version = request.getParameter("version");
            	try 
            	{
            		String assetDoc = "";
            		// Supplying a version selects the versioned lookup; without it the unversioned
            		// overload is used. A missing or non-numeric id makes parseLong throw
            		// NumberFormatException, caught below and printed.
            		if (version != null)
               			assetDoc = consumer.get(Long.parseLong(id), version);
            		else
            			assetDoc = consumer.get(Long.parseLong(id));
               		out.println(assetDoc);
            	} 
            	catch (NumberFormatException e) 
            	{
            		out.println(e);
            	} 
            	catch (MetadataException e) 
            	{
            		out.println(e);
            	}
            	catch (SearchException e) 
            	{
            		out.println(e);
					// Only the SearchException case also writes a stack trace to the server's
					// error stream.
					e.printStackTrace();
				}
            	catch (TranslationException e) 
            	{
            		out.println(e);
				}
            } 
			else if (methodName.equalsIgnoreCase("delete")) 
            {
            	String id = request.getParameter("id");
            	// parseLong is outside any try here, so a bad id propagates out of doGet; a false
            	// result prints nothing at all.
            	boolean deletedAsset = consumer.delete(Long.parseLong(id));
               	if (deletedAsset) {
               		out.println("Succesfully deleted asset with TTV id: " + id);
               	}
            } 
			else if (methodName.equalsIgnoreCase("deleteAll")) 
			{
				String ids = request.getParameter("ids");     	
				// The ids parameter is passed through as one raw string and the Consumer's
				// returned string is echoed unchanged.
				String deletedAssetIds = consumer.deleteAssets(ids);
               	out.println("Deleted assets with id: " + deletedAssetIds);
			} 
         	else if (methodName.equalsIgnoreCase("deleteAsset")) {
            	String providerId = request.getParameter("providerId");
               	String assetId = request.getParameter("assetId");
            	String spec = request.getParameter("spec");
        		// Stays false when deleteAsset throws, so only the exception text is printed and
        		// no success line follows.
        		boolean deletedAsset = false;
               	try {
               		deletedAsset = consumer.deleteAsset(providerId, assetId, spec);
               	} catch (SearchException e){
               		out.println(e);
               	}
        		if (deletedAsset) {
        			out.println("Deleted asset with providerId=" + providerId
            			+ " assetId=" + assetId + " in " + spec + " spec.");
            	} 
        	} else if (methodName.equalsIgnoreCase("search")) {
           		String providerId = request.getParameter("providerId");
                String assetId = request.getParameter("assetId");
                String spec = request.getParameter("spec");
        		try {
        			String assetDoc = consumer.searchAsset(providerId, assetId, spec);
					out.println(assetDoc);
        		} catch (MetadataException e) {
        			out.println(e);
				} catch (SearchException e) {
					out.println(e);
				} catch (TranslationException e) {
					out.println(e);
				}
        	} else if (methodName.equalsIgnoreCase("checkTransaction")) {
        		MetadataManagerDAO daoImpl = (MetadataManagerDAO)wac.getBean("metadataManagerDAOImpl");
        		PlatformTransactionManager txMgr = (PlatformTransactionManager)wac.getBean("transactionManager");
        		// Both groups are saved inside this one transaction; the RuntimeException thrown
        		// after them is not caught by the MetadataException handler, so the finally block
        		// rolls both saves back and the exception leaves doGet.
        		TransactionStatus status = txMgr.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED));
	            Group g1 = new Group();
        		try {
					// createField gives each field one index of 1 per path step, for example [1,
					// 1] for /Fields/Title.
					g1.addField(createField("/Fields/Title", "CaptainCorellisMandolinpackage12432"));
					g1.addField(createField("/Fields/Genre", "package"));
            		g1.setType(Group.GroupType.PACKAGE);
            		g1.addRootAssetRevision(new RootAssetRevision(null, null, null));
            		
            		daoImpl.saveAsset(g1);
            		Group g2 = new Group();
            		g2.setType(Group.GroupType.PACKAGE);
            		g2.addRootAssetRevision(new RootAssetRevision(null, null, null));
           			// The second group is saved with an empty title value.
           			g2.addField(createField("/Fields/Title", ""));
            		g2.addField(createField("/Fields/Genre", "title"));
            		g2.addField(createField("/Fields/Description", "package1 title asset"));
					daoImpl.saveAsset(g2);
					throw new RuntimeException("Simply throwing an exception.");
				} catch (MetadataException e) {
					out.println(e);
				} finally {
					txMgr.rollback(status);
				}
        	} else if (methodName.equalsIgnoreCase("getVersions")) {
        		String id = request.getParameter("id");
        		try {
					// Any failure, including a non-numeric id, is caught and printed in place of
					// the version list.
					List<RootAssetRevision> revisions = consumer.getVersions(Long.parseLong(id));
					for (RootAssetRevision revision: revisions) {
						out.println("Version: " + revision.getVersion());
					}
				} catch (Exception e) {
					out.println(e);
				}
        	} else if (methodName.equalsIgnoreCase("rollback")) {
        		String id = request.getParameter("id");
        		String version = request.getParameter("version");
				try {
					String assetDoc = consumer.rollback(Long.parseLong(id), version);
					// print rather than println, so no line break follows the returned document.
					out.print(assetDoc);
				} catch (Exception e) {
					out.println(e);
				}
        	} else if (methodName.equals("checkPMM")) {
        		PlatformTransactionManager txMgr = (PlatformTransactionManager)wac.getBean("transactionManager");
    			// Transaction is opened before parsing, so the merge and the TTV save below run
    			// inside it.
    			TransactionStatus status = txMgr.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED));
        		String filePath = request.getParameter("filePath");
            	String spec = request.getParameter("spec");
            	ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
            	DocumentBuilder builder = null;
        		Document input = null;
        		try
        		{
	        		builder = XmlUtil.createDocumentBuilder();
	        		// Resolves every external entity, whatever its public or system id, to the
	        		// bundled ADI.DTD resource so parsing does not fetch the DTD from its system
	        		// id.
	        		builder.setEntityResolver(new ADIDTDEntityResolver());
	        		input = builder.parse(getInputFile(filePath));
	        		// mergeWithoutSave yields assets without persisting them; only the first is
	        		// used, and an empty list throws IndexOutOfBoundsException, which falls into
	        		// the RuntimeException branch.
	        		List<Asset> mergedAssets = handler.mergeWithoutSave(input);
	        		
	        		Asset mergedAsset = mergedAssets.get(0);
	        		// A new file item is attached as a child of the merged asset so the TTV save
	        		// below stores it with the asset.
	        		com.sysavio.metadatamanager.model.File fileItem = consumer.createFile();
	        		mergedAsset.addChild(fileItem);
		         // The TTV handler is taken from the factory by name and cast to the data-model
		         // interface to get saveAsset.
		         ITTVDataModelHandler ttvhandler = (ITTVDataModelHandler)SpecHandlerFactory.getInstance("TTV");
		            ttvhandler.saveAsset(mergedAsset, true);
        		}
        		catch (SAXException e1) 
        		{
					// Checked failures only print a stack trace and fall through to the commit
					// below.
					e1.printStackTrace();
				} 
        		catch (IOException e1) 
        		{
					e1.printStackTrace();
				}
        		catch (ParserConfigurationException e1) 
        		{
					e1.printStackTrace();
				}
        		catch (MetadataException e) 
        		{
					e.printStackTrace();
				}
        		catch (RuntimeException e)
        		{
        			// Rolls back before rethrowing so the commit after the try block is never
        			// reached for unchecked failures.
        			txMgr.rollback(status);
        			throw e;
        		}
        		txMgr.commit(status);
        	} 
        	else if (methodName.equals("addFile"))
        	{
        		// Search service, transaction manager and TTV handler all come from Spring beans
        		// here rather than from the factory.
        		AssetSearchService searchService = (AssetSearchService)wac.getBean("assetSearch");
        		PlatformTransactionManager txMgr = (PlatformTransactionManager)wac.getBean("transactionManager");
        		TransactionStatus status = txMgr.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED));
        		ITTVDataModelHandler ttvhandler = (ITTVDataModelHandler)wac.getBean("TTVSpecHandler");
        		try {
        			ExpNode condition = buildSearchCondition("Mandolin.mpg");
        			// Takes the first document id whose URL field equals the file name; an empty
        			// result makes next() throw NoSuchElementException, which triggers the
        			// rollback branch.
        			Long documentId = searchService.searchForDocId(condition, false, null).iterator().next();
        			// getAsset returns the whole stored tree; findAsset picks the node inside it
        			// whose URL holds the file name.
        			Asset asset = findAsset(ttvhandler.getAsset(new TTVId(documentId)), "Mandolin.mpg");
        			com.sysavio.metadatamanager.model.File fileItem = consumer.createFile();
        			asset.addChild(fileItem);
        			// Saves from the root so the entire tree, including the newly added file
        			// child, is persisted together.
        			ttvhandler.saveAsset(asset.getRoot(), true);
        		} catch (MetadataException | SearchException e) {
        			e.printStackTrace();
        		} catch (RuntimeException e) {
        			txMgr.rollback(status);
        			throw e;
        		}
        		txMgr.commit(status);
        	}
        	else if (methodName.equals("checkGetVersion"))
        	{
        		String id = request.getParameter("id");
        		String version = request.getParameter("version");
        		PlatformTransactionManager txMgr = (PlatformTransactionManager)wac.getBean("transactionManager");
        		DefaultTransactionDefinition def = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
				TransactionStatus status = txMgr.getTransaction(def);
                ITTVDataModelHandler ttvhandler = (ITTVDataModelHandler)wac.getBean("TTVSpecHandler");
                Asset asset = null;
				try {
					// parseLong failures are RuntimeExceptions and therefore roll back; a
					// SearchException leaves asset null and the transaction is still committed.
					asset = ttvhandler.getAsset(new TTVId(Long.parseLong(id)), version);
					// Written to the server's standard output, not to the response.
					System.out.println("Asset Version == " + asset.getVersion());
				} catch (SearchException e) {
					out.println(e);
					e.printStackTrace();
				} catch (RuntimeException e) {
					txMgr.rollback(status);
					throw e;
				}
				txMgr.commit(status);
        	} else if (methodName.equals("saveDraft")) {
        		PlatformTransactionManager txMgr = (PlatformTransactionManager)wac.getBean("transactionManager");
    			TransactionStatus status = txMgr.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED));
        		String filePath = request.getParameter("filePath");
            	String spec = request.getParameter("spec");
            	ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
            	DocumentBuilder builder = null;
        		Document input = null;
        		try
        		{
	        		builder = XmlUtil.createDocumentBuilder();
	        		builder.setEntityResolver(new ADIDTDEntityResolver());
	        		input = builder.parse(getInputFile(filePath));
	        		List<Asset> mergedAssets = handler.mergeWithoutSave(input);
	        		Asset mergedAsset = mergedAssets.get(0);
		            ITTVDataModelHandler ttvhandler = (ITTVDataModelHandler)SpecHandlerFactory.getInstance("TTV");
		            Asset a = ttvhandler.saveAsset(mergedAsset, true);
		            // getTTVId is read from the asset returned by saveAsset, not from the merged
		            // input.
		            out.println("Saved (draft) asset with ttv id: " + a.getTTVId().getId());
        		}
        		catch (SAXException e1) 
        		{
					e1.printStackTrace();
				} 
        		catch (IOException e1) 
        		{
					e1.printStackTrace();
				}
        		catch (ParserConfigurationException e1) 
        		{
					e1.printStackTrace();
				}
        		catch (MetadataException e) 
        		{
					e.printStackTrace();
				}
        		catch (RuntimeException e)
        		{
        			txMgr.rollback(status);
        			throw e;
        		}
        		
        		txMgr.commit(status);
        	}
    }

   /**
	 * Starts the JPF plugin manager on the install folder's plugins directory
	 * and builds the specifications from the loaded plugins.
	 * 
	 * @param wac
	 */
	private void initMDM(WebApplicationContext wac) 
	{
		Properties properties = new Properties();
		String installFolder = getInstallDirectory();
		// A null install folder makes File treat "plugins" as a path relative to the working
		// directory.
		File pluginFolder = new File(installFolder, "plugins");
		properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder
				.getAbsolutePath());
		
		JPFActivator activator = new JPFActivator();
		// Must run before getPluginManager is read, since the builder below takes the started
		// manager.
		activator.start(properties);
		
		SpecificationBuilder builder = new SpecificationBuilder(activator
				.getPluginManager(), wac);
		// Builds the specifications from the loaded plugins together with the Spring context.
		builder.buildSpecifications();
	}

	public String getInstallDirectory() 
	{
		// Returns null when the system property is not set.
		return System.getProperty(INSTALL_FOLDER_PROPERTY);
	}

	/**
	 * The file at the given path, which must lie inside the install folder.
	 */
	private File getInputFile(String filePath) throws IOException
	{
		// Canonicalising both sides resolves ".." and symbolic links before the prefix test, and
		// Path.startsWith compares whole name elements, so /opt/app2/x does not pass for /opt/app.
		// For example, folder /opt/app and filePath ../etc/x give /opt/etc/x, which fails and
		// throws IllegalArgumentException.
		File folder = new File(getInstallDirectory()).getCanonicalFile();
		// An absolute filePath replaces the folder in resolve, so it passes only if it already
		// lies under the install folder.
		File file = folder.toPath().resolve(filePath).toFile().getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath()))
			throw new IllegalArgumentException("The file " + filePath + " is not inside " + folder + ".");
		return file;
	}
	
	
	 private Field createField(String xpath, String value)
	   {
	      Field field = new Field();
	      field.setTtvXPath(xpath);
	      field.setValue(value);
	      // The leading slash yields an empty first part, which the loop skips by starting at 1:
	      // "/Fields/Title" splits to ["", "Fields", "Title"] and gives indices [1, 1].
	      String[] pathParts = xpath.split("/");
	      ArrayList<Integer> indices = new ArrayList<Integer>(pathParts.length);
	      for(int i=1;i<pathParts.length;i++)
	      {
	         indices.add(1);
	      }
	      field.setIndices(indices);
	      return field;
	   }
	 
	 public class ADIDTDEntityResolver
	   	implements EntityResolver
	   {

	   	public ADIDTDEntityResolver()
	   	{
	   	}

	   	@Override
	   	public InputSource resolveEntity(String publicId, String systemId)
	   			throws SAXException, IOException
	   	{
	   		// Loaded through the class loader of this inner class, so ADI.DTD must be on that
	   		// class path.
	   		InputStream is = this.getClass().getClassLoader()
	   				.getResourceAsStream("ADI.DTD");
	   		return new InputSource(is);
	   	}

	
	   }
	 
	 private ExpNode buildSearchCondition(String filePath) {
	        // A single equality predicate on the URL field at the asset level, matching exactly
	        // the given value.
	        Predicate searchFields = new PredicateRightValue(FieldName.URL.toString(), "//", FieldType.ASSET,
	        		Collections.singletonList(filePath), LogicalOperator.EQUAL, false);
			// Wrapped as a one-leaf expression, the form searchForDocId accepts as its condition.
			return new ExpValue(searchFields);
		}

	 // The asset of the tree whose URL field holds the file path.
	 private Asset findAsset(Asset root, String filePath) {
		 // Returns the first asset in iteration order whose URL field equals the path; assets
		 // without a URL field are skipped.
		 for (Asset asset : root.getAllAssets(true)) {
			 Field url = asset.getFirstField(FieldName.URL.toString());
			 if (url != null && filePath.equals(url.getValue()))
				 return asset;
		 }
		 // Unchecked, so in addFile a missing match rolls the transaction back and propagates out
		 // of doGet.
		 throw new RuntimeException("No asset with the URL " + filePath);
	 }

}

/*
 * Front end over the metadata spec handlers that loads, validates, fetches, searches, deletes and
 * rolls back asset documents, returning results as strings, numbers or booleans. Each public
 * method picks an ISpecHandler by spec name from SpecHandlerFactory, builds an IIdentifier for the
 * target asset, and hands off to the handler. Numeric asset ids always go through the "TTV"
 * handler via getTTVId, while provider/asset-id lookups fill spec-specific XPath keys via
 * populate. Documents read from disk are parsed with a resolver that serves every external entity
 * from the classpath resource ADI.DTD, and documents returned are serialized by getString.
 */
package com.sysavio.metadatamanager.consumer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Consumer {

	/**
	 * Key in the TTV identifier map that getTTVId fills with the numeric asset id.
	 */
	public static final String IDENTIFIER_KEY_ID = "id";
	WebApplicationContext wac;
	 /** Logger available to subclasses */
	 protected final Logger logger = Logger.getLogger(getClass());
	
	public Consumer(WebApplicationContext wac){
		this.wac = wac;
		}
	
	public long saveDocument(String filePath, String spec) {

		// The handler's checked failures are wrapped in RuntimeException, so callers see no
		// checked exceptions from this method.
		ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
		logger.debug("Got handler of type: " + handler.getClass());
		// Parse the given XML doc
		Document inputDoc;
		try {
			DocumentBuilder builder = XmlUtil.createDocumentBuilder();
			// Without this resolver the parser would try to fetch the DTD named in the document's
			// DOCTYPE; here every entity resolves to ADI.DTD on the classpath.
			builder.setEntityResolver(new ADIDTDEntityResolver());

			inputDoc = builder.parse(new File(filePath));
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		try {

			List<IIdentifier> ids = handler.put(inputDoc);
			logger.debug("Added doc which generated ids: ");
			// Only the first generated identifier is used; its asset's numeric id becomes the
			// return value, and an empty list falls through to the exception below.
			if(ids.size() > 0){
			
				IIdentifier id = ids.get(0);
				try {
					Asset asset = id.getAsset();
					logger.info("Added asset with id: " + id.toString() + " [TTVId= "+ asset.getId() + "]");
					return asset.getId();
				} catch (SearchException e) {
					throw new RuntimeException("Error while converting to ttvId: ", e);
				}
			}
			throw new RuntimeException("There was surely some problem when adding the assets.");
		} catch (MetadataException e) {
			throw  new RuntimeException("Error while putting doc: ", e);
		}
	}
	
	public String validateDocument(String filePath, String spec, String locale) throws IOException {
		ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
		Map<String,IValidator> validators = handler.getRuleValidators();
		Iterator<Map.Entry<String,IValidator>> validatorIter = validators.entrySet().iterator();
		// Uses only the first entry the map's iterator yields; an empty validator map ends in the
		// "Validator not found" exception.
		if (validatorIter.hasNext()){
			IValidator validator = validatorIter.next().getValue();
			
			Document inputDoc;
			try {
				DocumentBuilder builder = XmlUtil.createDocumentBuilder();
				builder.setEntityResolver(new ADIDTDEntityResolver());
				// IOException from reading the file is not caught here and leaves through the
				// method's throws clause.
				inputDoc = builder.parse(new File(filePath) );
			} catch (ParserConfigurationException e1) {
				throw new RuntimeException(e1);
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
			
			List<ValidationError> errors = validator.validate(inputDoc);
			if (errors.size() == 0) {
				logger.info("No errors in validation");
				return "No errors in validation";
			}
			StringBuilder sb = new StringBuilder();
			for (ValidationError error : errors) {
				// locale is "language" or "language,country": "en,US" gives Locale("en","US"), "en"
				// gives Locale("en"), and "en,US,x" has three parts so it gives Locale("en").
				String[] localeInfo = locale.split(",");
				
				Locale l = localeInfo.length == 2 ?   new  Locale( localeInfo[0].trim(),localeInfo[1].trim()) : new Locale(localeInfo[0].trim());
				
				String errorString = (error.getErrorCode() + ":"+ error.getMessage(l)+ " at " + error.getErrorLocation() + error.getErrorFields() );
				logger.debug(error);
				// A separator is added only between entries, so two errors give "A" + line
				// separator + "B" with nothing trailing.
				if (sb.length() >0 )	 {
					sb.append(System.getProperty("line.separator"));
				}
				sb.append(errorString);
			}
			return sb.toString();
		}
		throw new RuntimeException("Validator not found");
	}

	public String get(long id) throws MetadataException, SearchException,
			TranslationException, IOException {
		ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
		IIdentifier ttvId = getTTVId(id);
		Document assetDoc = ttvHandler.get(ttvId);
		return getString(assetDoc);
	}

	/**
	 * The numeric id is written only if the fresh TTV identifier's map already holds the "id" key;
	 * otherwise the identifier is returned with its default values.
	 */
	protected IIdentifier getTTVId(long id) {
		IIdentifier ttvId = IdentifierFactory.getTTVIdentifier();
		Map<String,String> identifiers = ttvId.getSpecIdentifiers();
		if(identifiers.containsKey(IDENTIFIER_KEY_ID)) {
			identifiers.put(IDENTIFIER_KEY_ID, String.valueOf(id));
		}
		ttvId.setSpecIdentifiers(identifiers);
		return ttvId;
	}

	public String searchAsset(String providerId, String assetId, String spec)
			throws MetadataException, SearchException, TranslationException,
			IOException {
		ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
		IIdentifier id = handler.getIdentifier();
		
		Map<String,String> idFields = id.getSpecIdentifiers();
		// Fills the provider and asset values into whichever XPath keys this spec's identifier
		// declares.
		idFields = populate(idFields,providerId,assetId,spec);
		
		id.setSpecIdentifiers(idFields);
		Document assetDoc = handler.get(id);

		return getString(assetDoc);
	}

	public boolean delete(long id) {
		ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
		IIdentifier ttvId = getTTVId(id);
		try {
			// A lookup failure becomes a RuntimeException, so the true result only means no
			// exception was raised.
			ttvHandler.deleteUnique(ttvId);
		} catch (SearchException e) {
			throw new RuntimeException("Error when deleting asset with id: "+ id,e);
		}
		return true;
		
	}

	public boolean deleteAsset(String providerId, String assetId, String spec)
			throws SearchException {
		
		ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
		IIdentifier id = handler.getIdentifier();
		Map<String,String> identifiers = id.getSpecIdentifiers();
		identifiers = populate(identifiers,providerId,assetId,spec);
		id.setSpecIdentifiers(identifiers);
		
		handler.deleteUnique(id);
		return true;
	}

	public String deleteAssets(String ids) {
		
	    // Each comma-separated part is trimmed and parsed with Long.valueOf, so "12, 15" gives ids
	    // 12 and 15, while a non-numeric part throws NumberFormatException before anything is
	    // deleted.
	    String[] idsToDelete = ids.split(",");
	    List<IIdentifier> ttvIds = new ArrayList<IIdentifier>();
	    for (String id : idsToDelete) {
	    	IIdentifier ttvId = getTTVId(Long.valueOf(id.trim()));
			ttvIds.add(ttvId);
	    }
		ISpecHandler handler = SpecHandlerFactory.getInstance("TTV");
		// The string is built from the list the handler reports as deleted, not from the input; if
		// 12 and 15 both come back the result is "12,15", and an empty list yields "No assets were
		// deleted.".
		List<IIdentifier> deletedIdList = handler.deleteAll(ttvIds);
		StringBuilder sb = new StringBuilder();
		for (IIdentifier ttvId : deletedIdList) {
			if (sb.length() >0 )	 {
				sb.append(",");
			}
			// Relies on the TTV handler returning TTVId instances; any other type fails this cast.
			sb.append(((TTVId) ttvId).getId());
		}
		
		return ((sb.toString().length() > 0) ?  sb.toString() : "No assets were deleted.");
	}

	/**
	 * Overwrites values in place for keys matching the provider and asset XPaths of the "MSTV" or
	 * "CL1_1" layouts; other specs and other keys are left unchanged, and the same map is
	 * returned.
	 */
	private Map<String, String> populate(Map<String, String> identifiers,
			String providerId, String assetId, String spec) {
		String MSTV_PROVIDERID_XPATH = "assetPackages/assetPackage/providerID";
		String MSTV_ASSETID_XPATH = "assetPackages/assetPackage/metadata/assetID";
		String CL1_1_PROVIDERID_XPATH = "ADI/Metadata/AMS/Provider_ID";
		String CL1_1_ASSETID_XPATH = "ADI/Metadata/AMS/Asset_ID";
		
		Iterator<Map.Entry<String, String>> fieldsIter = identifiers.entrySet().iterator();
		while(fieldsIter.hasNext()){
			
			Map.Entry<String, String> entry = fieldsIter.next();
			// Only existing keys are overwritten, so a map lacking these XPaths receives neither
			// value.
			if (spec.equals("MSTV")){
				if (entry.getKey().equals(MSTV_PROVIDERID_XPATH)){
					identifiers.put(entry.getKey(), providerId);
				}
				else if (entry.getKey().equals(MSTV_ASSETID_XPATH)){
					identifiers.put(entry.getKey(), assetId);
				}
			}
			else if (spec.equals("CL1_1")){
				if (entry.getKey().equals(CL1_1_PROVIDERID_XPATH)){
					identifiers.put(entry.getKey(), providerId);
				}
				else if (entry.getKey().equals(CL1_1_ASSETID_XPATH)){
					identifiers.put(entry.getKey(), assetId);
				}
			}
			
		}
		return identifiers;
	}

	/**
	 * Serializes with the Xerces XMLSerializer, indenting off, so the document comes back as one
	 * string with no added whitespace.
	 */
	private String getString(Document doc) throws IOException {
		StringWriter out = new StringWriter();
		OutputFormat format = new OutputFormat(doc);
		format.setIndenting(false);
		XMLSerializer serializer = new XMLSerializer(out, format);
		serializer.serialize(doc);
		return out.toString();
	}
	
	/**
	 * Ignores publicId and systemId and opens ADI.DTD through this class's class loader, so every
	 * external entity in a parsed file gets that same DTD.
	 */
	public class ADIDTDEntityResolver implements EntityResolver {
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			InputStream s = this.getClass().getClassLoader()
					.getResourceAsStream("ADI.DTD");
			return new InputSource(s);
		}
	}

	/**
	 * Revisions are looked up through the TTV handler using the identifier built from the numeric
	 * id.
	 */
	public List<RootAssetRevision> getVersions(long id) throws MetadataException, SearchException,
	TranslationException {
	ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
	IIdentifier ttvId = getTTVId(id);
	return ttvHandler.getRevisions(ttvId);
	}
	
	public String get(long id, String version) throws MetadataException, SearchException,
	TranslationException, IOException {
		ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
		IIdentifier ttvId = getTTVId(id);
		// Same as get(long) but asks the handler for the named version of the asset.
		Document assetDoc = ttvHandler.get(ttvId,version);
		return getString(assetDoc);
	}
	
	public String rollback(long id, String version) throws MetadataException, SearchException,
	TranslationException, IOException, InvalidRevisionException {
		ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
		IIdentifier ttvId = getTTVId(id);
		// The identifier from getTTVId is cast to TTVId because rollBackToRevision takes that
		// type; the document returned by the handler is serialized for the caller.
		Document assetDoc = ttvHandler.rollBackToRevision((TTVId) ttvId,version);
		return getString(assetDoc);
	}

	/**
	 * Builds an ORIGINAL-type file model whose URL, name, MIME type, resolution and size fields
	 * are all fixed literals, independent of any input.
	 */
	public com.sysavio.metadatamanager.model.File createFile() {
		com.sysavio.metadatamanager.model.File file  = new com.sysavio.metadatamanager.model.File();
		file.setFileType(FileType.ORIGINAL);
		file.addField(new Field(FieldName.FILE_URL.toString(),"rtsp://rtsp2.youtube.com/ChoLENy73wIaEQlbwqbpvT6ZzhMYDSANFEgGDA==/0/0/0/video.3gp"));
		file.addField(new Field(FieldName.FILE_NAME.toString(),"ChoLENy73wIaEQlbwqbpvT6ZzhMYDSANFEgGDA==/0/0/0/video.3gp"));
		file.addField(new Field(FieldName.MIME_TYPE.toString(),"video/3gpp"));
		file.addField(new Field(FieldName.RESOLUTION.toString(),"1920.0x1080.0"));
		file.addField(new Field(FieldName.FILE_SIZE.toString(),"26010364"));
		return file;
	}
}

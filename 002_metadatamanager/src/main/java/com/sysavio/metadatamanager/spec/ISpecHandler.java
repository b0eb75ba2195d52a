package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Handles one spec's XML documents: storing, reading back by identifier or revision, translating
 * through the set translators, and validating.
 */
public interface ISpecHandler
{
    public List<IIdentifier> put( Document specXmlContent )
            throws MetadataException;
    
    /**
     * Same as put(Document) but also takes a source id, an epm id and a timestamp. Returns
     * identifiers, while save returns assets.
     */
    public List<IIdentifier> put( Document specXmlContent, String sourceId, String epmId, String timestamp )
            throws MetadataException;    

    /**
     * Returns the merged assets rather than identifiers.
     */
    public List<Asset> mergeWithoutSave( Document specXmlContent )
    		throws MetadataException;
    
    /**
     * The revision id is a Long here, but a String in get and rollBackToRevision.
     */
    public List<Asset> mergeWithoutSave( Long rootAssetRevisionID, Document specXmlContent )
    		throws MetadataException;
    
    public Document get( IIdentifier identifier )
            throws MetadataException, SearchException, TranslationException;

    /**
     * Given a xml content specXmlContent, this api will not persist the data in MDM
     * but it will return the list of asset ids each of the root nodes in the xml content 
     * translate into.  
     *   
     *  @param 	specXmlContent	XML spec content
     *  @return	IdsFromContent	List of Asset Identifiers for each root asset in the
     *  						content 
     */
	public List<IIdentifier> getIdentifiers ( Document specXmlContent ) 
			throws MetadataException;
	

    public IIdentifier extractId( Asset asset );
    
    /**
     * Get list of root_asset_revisions (non-incremental) for a particular root asset.
     *
     * @param identifier
     * @return List<RootAssetRevision>
     * @throws MetadataException
     * @throws SearchException
     * @throws TranslationException
     */
    public List<RootAssetRevision> getRevisions ( IIdentifier identifier )
            throws MetadataException, SearchException, TranslationException; 	
    
    
    
    /**
     * Reads the document at the given root asset revision. The revision id is passed as a String.
     */
    public Document get( IIdentifier identifier, String rootAssetRevisionId )
            throws MetadataException, SearchException, TranslationException;

    /**
     * Convert the MDM asset into XML Response (in the spec name format)  
     * @param specAsset
     * @return
     * @throws TranslationException
     */
    public Document convertAssetToXMLDocument( Asset specAsset)
    			throws TranslationException;
    
    /**
     * Roll back MDM to the given root ttv id and root asset revision
     * @param ttvId
     * @param rootAssetRevisionId
     * @return
     * @throws MetadataException
     * @throws SearchException
     * @throws TranslationException 
     * @throws InvalidRevisionException 
     */
    public Document rollBackToRevision ( TTVId ttvId, String rootAssetRevisionId )
        throws MetadataException, SearchException, TranslationException, InvalidRevisionException;

    public List<Asset> save( Document specXmlContent )
            throws MetadataException;

    /**
     * The second argument is sourceName here, while put takes epmId in that position, so
     * positional callers must not swap the two overloads.
     */
    public List<Asset> save( Document specXmlContent, String sourceId, String sourceName, String timestamp )
            throws MetadataException;
    
    public List<Asset> incrementalSave( Document incrementalContent )
            throws MetadataException ;
    
    /**
     * Delete the assets for all the given identifiers
     * @param identifiers
     * @return
     */
    public List<IIdentifier> deleteAll ( List<IIdentifier> identifiers );
    
    /**
     * Declares SearchException, while deleteAll declares none and returns the identifiers.
     */
    public void deleteUnique( IIdentifier assetId )
            throws SearchException;

    /**
     * Validate the XML doc against the spec schema
     * @param xmlDoc
     * @return
     */
    public List<ValidationError> validateSchema ( Document xmlDoc );
    
    /**
     * Custom validate using the given rules
     * 
     * @param xmlDoc to be validated
     * @param validator this will use to validate XML   
     * @param ruleSetName name of the rule set. this is optional. 
     * @return
     */
    public List<ValidationError> customValidate ( Document xmlDoc, IValidator validator, String ruleSetName );
    
    /**
     * Validate for the rules that are applied to fields, such as regex 
     * 
     * @param xmlDoc
     * @param validator
     * @param ruleSetName name of rule set, this is optional
     * @return
     */
    public List<ValidationError> validateField ( Document xmlDoc, IValidator validator, String ruleSetName );
    
    /**
     * Get the spec name provided in xml doc
     * @param xmlDoc
     * @return can return null
     */
    @Deprecated
    public Spec getSpecName( Document xmlDoc );
    
    /**
     * Get alias from the XML Document. 
     * 
     * @param xmlDoc
     * @return can return null.
     */
    public String getSpecAlias( Document xmlDoc );
    
    /**
     * Returns the concrete IdentifierBase type, not IIdentifier.
     */
    public IdentifierBase getIdentifier();
    
    public void setMappingResourceUrl( URL mappingFileUrl );
    
    public void setSpecSpecificTTVXpathsStream( InputStream inputStream );
    

    /**
     *  Set the translator for canonical form of specs
     * @param translator
     */
	public void setToTTV( ITranslator translator );
	
	/**
	 * Set the translator from canonical form spec to this spec
	 * @param translator
	 */	
	public void setFromTTV( ITranslator translator );
	
    /**
	 * @param ruleManager
	 */
	public void setRuleManager ( IRuleManager ruleManager );
	
	/**
	 * Validators are keyed by String. customValidate and validateField also take the validator
	 * directly as an argument.
	 */
	public void setRuleValidators ( Map<String, IValidator> validatorMap );
	
	/**
	 * Return the TTV id of the parent-root or parent asset 
	 * of the given child asset.
	 * 
	 * @param parentAssetToBeChild
	 * @param currentSpecAsset
	 * @return
	 */
	public TTVId getTTVId ( Asset parentAssetToBeChild, Asset currentSpecAsset )
			throws SearchException;
	
	/**
	 * Get the spec name
	 * @return specName
	 */
	public String getSpecName ();
	
	/**
	 * The overloaded getSpecName(Document) is deprecated, while getSpecName() is not.
	 */
	public void setAlias ( String alias );

	public Map<String, IValidator> getRuleValidators();

	public IRuleManager getRuleManager();
	/**
	 * Declares no checked exception, unlike the search-backed lookups.
	 */
	public List<SearchField> getSearchFieldsToValidatePersistedCopies( Asset rootAsset );
	
}

package com.sysavio.metadatamanager.spec;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Defines an API for converting from assets to supplier-specific XML, and for
 * persisting those assets.
 * 
 */
public interface ISpecHandler
{
   /**
    * Returns one identifier per stored asset.
    */
   List<IIdentifier> put(Document doc) throws MetadataException;

   /**
    * The query parameter key and value are passed with the document; revision names the revision
    * being written.
    */
   List<IIdentifier> put(Document doc,
                         String queryParamValue,
                         String queryParamKey,
                         String revision) throws MetadataException;

   /**
    * Builds assets from the document but does not persist them.
    */
   List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException;

   /**
    * Merges the document into the matching stored assets and returns the result without persisting
    * it.
    */
   List<Asset> mergeWithoutSave(Document doc) throws MetadataException;

   /**
    * Same as the one-argument form, but the target asset is given by its TTV id.
    */
   List<Asset> mergeWithoutSave(Long ttvId, Document doc) throws MetadataException;

   Document get(IIdentifier ident) throws MetadataException,
                                  SearchException,
                                  TranslationException;

   List<IIdentifier> getIdentifiers(Document doc) throws MetadataException;

   /**
    * AssetValidator calls isValidIdentifier() on the result without a null check, so this must
    * return an identifier object for every asset.
    */
   IIdentifier extractId(Asset assetToConvert);

   /**
    * Returns the stored revisions of the root asset that the identifier names.
    */
   List<RootAssetRevision> getRevisions(IIdentifier ident) throws MetadataException,
                                                          SearchException,
                                                          TranslationException;

   Document get(IIdentifier ident, String revision) throws MetadataException,
                                                   SearchException,
                                                   TranslationException;

   Document convertAssetToXMLDocument(Asset assetToConvert) throws TranslationException;

   /**
    * Rolls the asset back to the given revision and returns the document for that revision.
    */
   public Document rollBackToRevision(final TTVId id, final String revision) throws MetadataException,
                                                                            SearchException,
                                                                            TranslationException,
                                                                            InvalidRevisionException;

   /**
    * Saves an XML document to repository as the default
    * 
    * @param doc the XML document to save
    */
   List<Asset> save(Document doc) throws MetadataException;

   /**
    * Saves an XML document to repository with an extra tag (for marking
    * copies, etc)
    * 
    * @param doc the XML document to save
    * @param queryParamValue the query parameter value
    * @param queryParamKey the query parameter key
    * @param extraID extra tag value
    * 
    */
   List<Asset> save(Document doc,
                    String queryParamValue,
                    String queryParamKey,
                    String extraID) throws MetadataException;

   /**
    * Saves an XML document with minimal schema validation
    * 
    * @param doc the XML document to save
    */
   List<Asset> incrementalSave(Document doc) throws MetadataException;

   /**
    * Returns a list of identifiers.
    */
   @Deprecated
   List<IIdentifier> deleteAll(List<IIdentifier> idents);

   /**
    * Deletes the single asset that the identifier resolves to.
    */
   void deleteUnique(IIdentifier ident) throws SearchException;

   /**
    * Validates a document at the schema level.
    * 
    * @param doc the document to validate
    * @return a list of the validation errors
    */
   @Deprecated
   List<ValidationError> validateSchema(Document doc);

   /**
    * Returns a map of rule status objects mapped to human readable names.
    * 
    * @return a map - values of rule names are rule status objects.
    */
   @Deprecated
   Map<String, IValidator> getRuleValidators();

   @Deprecated
   IRuleManager getRuleManager();

   /**
    * Validate using custom rules (Business Rules). The validator iterates the
    * XPath rules in the IRuleManager to validate a document and sees if all the
    * XPath'es are satisfied. <br>
    * <br>
    * The rule set is used to track the read order of the rules.
    * For field level validation, use
    * {@link #validateField(Document, IValidator, String) validateField}.<br>
    * <br>
    * 
    * @param doc the document to validate
    * @param validator a validator to use for each field
    * @param in the rule set name to use for checking the read order
    * @return a list of the validation errors
    */
   @Deprecated
   List<ValidationError> customValidate(Document doc,
                                        IValidator validator,
                                        String in);

   /**
    * Validate using any validator which implements the IValidator interface.
    * See also {@link #customValidate(Document, IValidator, String) customValidate}
    * <br>
    * <br>
    * 
    * @param doc the document to validate
    * @param validator a validator to use for each field
    * @param in the xpath to check
    * @return a list of the validation errors
    */
   @Deprecated
   List<ValidationError> validateField(Document doc,
                                       IValidator validator,
                                       String in);

   /**
    * Returns a Spec.
    */
   @Deprecated
   Spec getSpecName(Document doc);

   /**
    * Returns the alias for the document.
    */
   String getSpecAlias(Document doc);

   /**
    * Returns the identifier used by this spec handler.
    * 
    * @return the identifier
    */
   public IdentifierBase getIdentifier();

   /**
    * Location of the mapping resource used by this handler.
    */
   void setMappingResourceUrl(URL mappingResourceUrl);

   /**
    * Stream of spec-specific TTV XPaths.
    */
   void setSpecSpecificTTVXpathsStream(InputStream specSpecificTTVXpathsStream);

   /**
    * Translator from the spec format to TTV.
    */
   ITranslator getToTTV();

   void setToTTV(ITranslator toTTV);

   /**
    * Translator from TTV to the spec format; SingleTitleNewSpecHandler requires it to be set
    * before converting assets.
    */
   ITranslator getFromTTV();

   void setFromTTV(ITranslator fromTTV);

   /**
    * Replaces the rule manager.
    */
   @Deprecated
   void setRuleManager(IRuleManager ruleManager);

   @Deprecated
   void setRuleValidators(Map<String, IValidator> ruleValidators);

   /**
    * 
    * Helper method to get the TTV Id of an asset
    * 
    * @param ttvAsset
    * @param ecmfAsset
    * @return TTVId object of the given asset
    * @throws SearchException 
    */
   TTVId getTTVId(Asset ttvAsset, Asset ecmfAsset) throws SearchException;

   /**
    * ValidatorHelper calls equals() on this, so it must not return null. The value "TTV" excludes
    * a handler from duplicate-key validation.
    */
   String getSpecName();

   String getSpecDisplayName();

   /**
    * The argument is a root element name.
    */
   void setAlias(String rootElementName);

   /**
    * Builds the search expression for the given asset.
    */
   ExpList getSearchFieldsToValidatePersistedCopies(Asset asset);

   AssetSearchService getSearchService();

   /**
    * builds a parent/child relationtship between new asset and an existing
    * asset in ECMF
    * 
    * @param asset
    * @param assetId
    * @param parentSeriesId
    */
   void associateTitleToSeries(Asset asset,
                               Long assetId,
                               Long parentSeriesId) throws MetadataException;

   /**
    * Returns all index fields.
    */
   Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException;


   /**
    * Takes a field path plus extra fields and returns a String.
    */
   public String createUniqueIndex(String fieldPath, Collection<String> extraFields);

   /**
    * Index names are passed as a set, so a duplicate name is dropped before the call.
    */
   public void dropIndexes(Set<String> indexNames);
 
}

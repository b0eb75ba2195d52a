package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.IRuleManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.Utils;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.metadatamanager.validation.ValidationError;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The work every spec handler shares. A spec document is translated to the canonical ECMF form
 * (toTTV), bound to asset trees, checked, merged with the stored tree that has the same
 * identifier and saved as a new revision; reading binds the stored document and translates it
 * back (fromTTV). A handler without translators works on ECMF documents as they are.
 * <p>
 * Merging keeps what the spec does not cover: fields whose xpath is no part of the spec and child
 * assets whose type is no part of it. Everything else comes from the new document.
 */
public abstract class SpecHandlerBase implements ISpecHandler {

	protected String alias;
	protected String rootElementName;
	protected AssetSearchService searchService;
	protected MetadataManagerDAO metadataManagerDAO;
	protected URL mappingResourceUrl;

	private ITranslator toTTV;
	private ITranslator fromTTV;
	private IRuleManager ruleManager;
	private Map<String, IValidator> ruleValidators = new HashMap<String, IValidator>();
	/**
	 * "assetType,ttvXPath" entries of the fields this spec covers; null when every field is.
	 */
	private Set<String> specSpecificTTVXpaths;

	/**
	 * The identifier of the given asset in this spec; invalid when the asset has no key.
	 */
	public abstract IIdentifier extractId(Asset asset);

	public abstract IdentifierBase getIdentifier();

	// ---- putting documents ------------------------------------------------------------------

	public List<IIdentifier> put(Document doc) throws MetadataException {
		return put(doc, null, null, null);
	}

	public List<IIdentifier> put(Document doc, String revisionSource, String revisionComment,
			String externalRevision) throws MetadataException {
		List<IIdentifier> ids = new ArrayList<IIdentifier>();
		for (Asset asset : save(doc, revisionSource, revisionComment, externalRevision)) {
			ids.add(extractId(asset));
		}
		return ids;
	}

	public List<Asset> save(Document doc) throws MetadataException {
		return save(doc, null, null, null);
	}

	public List<Asset> save(Document doc, String revisionSource, String revisionComment,
			String externalRevision) throws MetadataException {
		RootAssetRevision revision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);
		return mergeSaveAssets(createNewAssetWithoutSave(doc), true, revision, false, false);
	}

	/**
	 * Only the fields the document holds change; the stored tree keeps all others.
	 */
	public List<Asset> incrementalSave(Document doc) throws MetadataException {
		RootAssetRevision revision = new RootAssetRevision(null, null, null);
		return mergeSaveAssets(createNewAssetWithoutSave(doc), true, revision, true, false);
	}

	/**
	 * The asset trees of the document, translated and bound; nothing is looked up or stored.
	 */
	public List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException {
		Document canonical = doc;
		if (toTTV != null) {
			try {
				canonical = toTTV.translate(doc);
			} catch (TranslationException e) {
				throw new MetadataException(e.getMessage(), e);
			}
		}
		return new ECMFBinder().bind(canonical);
	}

	/**
	 * The asset trees of the document, each with the stored data the spec does not cover and the
	 * ids of the stored tree it matches; nothing is stored.
	 */
	public List<Asset> mergeWithoutSave(Document doc) throws MetadataException {
		List<Asset> assets = createNewAssetWithoutSave(doc);
		for (Asset asset : assets) {
			Asset stored = findStoredAsset(asset);
			if (stored != null) {
				mergeRoot(asset, stored);
			}
		}
		return assets;
	}

	public List<Asset> mergeWithoutSave(Long ttvId, Document doc) throws MetadataException {
		List<Asset> assets = createNewAssetWithoutSave(doc);
		try {
			mergeRoot(assets.get(0), metadataManagerDAO.getAsset(new TTVId(ttvId)));
		} catch (SearchException e) {
			throw new MetadataException(e.getMessage(), e);
		}
		return assets;
	}

	/**
	 * Checks each root tree, merges it into the stored tree it matches and saves the result as the
	 * next revision, or as the first one of a new tree.
	 * 
	 * @param assets the new root assets
	 * @param validate whether to refuse a tree that holds one key twice
	 * @param revision the revision to save as; its number is set here
	 * @param incremental whether the new trees hold changes only (batchMerge)
	 * @param saveAsDraft whether the revision is a draft
	 * @return the saved root assets
	 */
	protected List<Asset> mergeSaveAssets(List<Asset> assets, boolean validate, RootAssetRevision revision,
			boolean incremental, boolean saveAsDraft) throws MetadataException {
		List<Asset> saved = new ArrayList<Asset>();
		for (Asset asset : assets) {
			if (validate) {
				new AssetValidator(this).validate(asset);
			}
			Asset stored = findStoredAsset(asset);
			Asset merged = asset;
			if (stored != null) {
				// The keys are compared with the stored tree before the merge changes it; a new
				// tree keeps every key to check.
				ValidatorHelper.getInstance().setSpecKeyValueHasChanged(asset, stored);
				NextRevision nextRevision = new NextRevision();
				nextRevision.setRevisionNumber(stored.getLatestRevisionNumber() + 1);
				if (incremental) {
					batchMerge(asset, stored);
				} else {
					mergeFields(asset, stored, stored.getType(), nextRevision);
				}
				merged = stored;
				merged.setLatestRevisionNumber(nextRevision.getRevisionNumber());
			}
			metadataManagerDAO.validateAssetKeys(merged);
			saved.add(saveRevision(merged, revision, saveAsDraft));
		}
		return saved;
	}

	/**
	 * Saves a root Group as its latest revision number, with the given revision record.
	 */
	private Asset saveRevision(Asset root, RootAssetRevision revision, boolean saveAsDraft) throws MetadataException {
		if (!(root instanceof Group)) {
			throw new MetadataException("Asset " + root + " is not a top level asset and cannot be saved.");
		}
		Group group = (Group) root;
		revision.setDraft(saveAsDraft);
		if (group.getRevision(group.getLatestRevisionNumber()) == null) {
			group.addRootAssetRevision(revision);
		}
		return metadataManagerDAO.saveAsset(group);
	}

	/**
	 * The stored tree with the same id, or else with the same identifier, or null.
	 */
	private Asset findStoredAsset(Asset asset) throws MetadataException {
		try {
			if (asset.getTTVId().isValidIdentifier()) {
				return metadataManagerDAO.getAsset(asset.getTTVId());
			}
			SearchCriteria criteria = prepareSearchPathById(asset.getFields());
			if (criteria == null || criteria.isEmptyCriteria()) {
				return null;
			}
			List<Document> docs = searchService.search(criteria);
			if (docs.size() > 1) {
				throw new MetadataException("Multiple documents found with id: " + criteria);
			}
			return docs.isEmpty() ? null : new ECMFBinder().bind(docs.get(0)).get(0);
		} catch (SearchException e) {
			throw new MetadataException(e.getMessage(), e);
		}
	}

	/**
	 * Gives the new root the stored tree's ids, revision and data the spec does not cover.
	 */
	private void mergeRoot(Asset newRoot, Asset stored) {
		newRoot.setLatestRevisionNumber(stored.getLatestRevisionNumber());
		newRoot.setOriginalAssetID(stored.getOriginalAssetID());
		if (newRoot instanceof Group && stored instanceof Group) {
			((Group) newRoot).setRevisions(((Group) stored).getRevisions());
		}
		mergeRecursively(newRoot, stored);
	}

	// ---- merging into the stored tree --------------------------------------------------------

	/**
	 * Merges the new asset into the old one: the old fields the spec covers give way to the new
	 * fields, matching children are merged the same way, new children are added and old children
	 * of a covered type that the new asset lacks are removed.
	 */
	protected void mergeFields(Asset newAsset, Asset oldAsset, String assetType, NextRevision nextRevision) {
		List<Field> kept = new ArrayList<Field>();
		for (Field field : oldAsset.getFields()) {
			if (!isXPathPartOfSpec(assetType, field.getTtvXPath())) {
				kept.add(field);
			}
		}
		oldAsset.getFields().retainAll(kept);
		for (Field field : newAsset.getFields()) {
			oldAsset.addField(field.clone());
		}
		Asset root = oldAsset.getRoot() == null ? oldAsset : oldAsset.getRoot();
		for (Relation relation : new ArrayList<Relation>(newAsset.getRelations())) {
			Asset newTarget = relation.getTargetAsset();
			if (requireSpecSpecificMerging(newTarget.getType())) {
				specSpecificMerging(oldAsset, nextRevision, relation, newTarget);
				continue;
			}
			Asset oldTarget = searchTargetAssetInMemory(newTarget, root, oldAsset);
			if (oldTarget != null) {
				mergeFields(newTarget, oldTarget, newTarget.getType(), nextRevision);
			} else {
				oldAsset.addChild(newTarget, nextRevision, true);
			}
		}
		for (Relation relation : new ArrayList<Relation>(oldAsset.getRelations())) {
			Asset oldTarget = relation.getTargetAsset();
			String type = oldTarget.getType();
			if (!isAssetTypePartOfSpec(type) || newAsset.getImmediateChildren().contains(oldTarget)) {
				continue;
			}
			Asset newTarget = requireSpecSpecificSearchForPruning(type)
					? specSpecificSearchForPruning(type, newAsset, oldTarget)
					: searchNewTargetAsset(type, newAsset, oldTarget);
			if (newTarget == null) {
				oldAsset.getRelations().remove(relation);
			}
		}
		if (nextRevision != null && oldAsset.getLatestRevisionNumber() < nextRevision.getRevisionNumber()) {
			oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
			oldAsset.setRevisionNumberUpdated(true);
		}
	}

	/**
	 * Merges the stored asset into the new one, which is kept: it takes the old id, the old
	 * fields the spec does not cover and the old children of a type the spec does not cover.
	 */
	protected void mergeRecursively(Asset newAsset, Asset oldAsset) {
		newAsset.setTTVId(oldAsset.getTTVId());
		for (Field field : oldAsset.getFields()) {
			if (!isXPathPartOfSpec(oldAsset.getType(), field.getTtvXPath())) {
				newAsset.addField(field.clone());
			}
		}
		for (Relation relation : oldAsset.getRelations()) {
			Asset oldTarget = relation.getTargetAsset();
			String type = oldTarget.getType();
			if (requireSpecSpecificMerging(type)) {
				specSpecificMergingNoSave(newAsset, relation, oldTarget);
				continue;
			}
			Asset newTarget = searchNewTargetAsset(type, newAsset, oldTarget);
			if (newTarget != null) {
				mergeRecursively(newTarget, oldTarget);
			} else if (!isAssetTypePartOfSpec(type)) {
				newAsset.addChild(copyAssetTree(oldTarget));
			}
		}
	}

	/**
	 * A copy of the tree, ids and fields included.
	 */
	protected Asset copyAssetTree(Asset asset) {
		Asset copy = asset.fieldsClone();
		for (Relation relation : asset.getRelations()) {
			copy.addChild(copyAssetTree(relation.getTargetAsset()));
		}
		return copy;
	}

	/**
	 * Merges the updates into the asset: only the fields and children the updates hold change; a
	 * child without counterpart is added, and everything else is kept.
	 */
	public void batchMerge(Asset updates, Asset asset) {
		batchMergeFields(updates, asset);
		Asset root = asset.getRoot() == null ? asset : asset.getRoot();
		for (Relation relation : updates.getRelations()) {
			Asset newTarget = relation.getTargetAsset();
			Asset oldTarget = searchTargetAssetInMemory(newTarget, root, asset);
			if (oldTarget != null) {
				batchMerge(newTarget, oldTarget);
			} else {
				asset.addChild(newTarget);
			}
		}
	}

	/**
	 * Each field of the updates overwrites the first field at its xpath, or is added; a nullified
	 * one removes every field at its xpath.
	 */
	protected void batchMergeFields(Asset updates, Asset asset) {
		for(Field fieldUpdate : updates.getFields()) {
			boolean highCardinality = false;
			boolean nullify = fieldUpdate.isNullify();
			String xpath = fieldUpdate.getTtvXPath();
			// Nullify removes every field at this XPath, not just the first, and adds nothing
			// back.
			if(nullify) {
				Iterator<Field> fieldIterator = asset.getFields().iterator();
				while (fieldIterator.hasNext()) {
					Field assetField = fieldIterator.next();
					if(assetField.getTtvXPath().equals(xpath)) {
						fieldIterator.remove();
					}
				}
				continue;
			}
			// Only the first field at this XPath is overwritten; any later repeats keep their old
			// values.
			Field assetField = asset.getFirstField(xpath);
			if(assetField != null && !highCardinality) {
				assetField.setTypedValue(fieldUpdate.getTypedValue());
			}
			else {
				// One index per '/' in the path, each set to 1, so the new field is the first
				// occurrence at every level: "/a/b/c" gives [1, 1, 1].
				int indexCount = xpath.replaceAll("[^/]", "").length();
				List<Integer> indices = new ArrayList<Integer>();
				for(int i = 0;i < indexCount;i++)
					indices.add(1);                                
				Field f = new Field(xpath, fieldUpdate.getValue());
				f.setIndices(indices);
				asset.addField(f);
			}
		}
	}

	// ---- hooks of the specs -----------------------------------------------------------------

	protected boolean requireSpecSpecificMerging(String assetType) {
		return false;
	}

	protected void specSpecificMerging(Asset oldAsset, NextRevision nextRevision, Relation newRelation,
			Asset newTargetAsset) {
	}

	protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTargetAsset) {
	}

	protected boolean requireSpecSpecificSearchForPruning(String assetType) {
		return false;
	}

	protected Asset specSpecificSearchForPruning(String assetType, Asset newAsset, Asset oldTargetAsset) {
		return null;
	}

	/**
	 * The child of the new asset that stands for the old target: the one with its id, or with
	 * its identifier, or, for assets without identifier, the only child of its type when the old
	 * target is the only one of its type too.
	 */
	protected Asset searchNewTargetAsset(String oldTargetAssetType, Asset newAsset, Asset oldTargetAsset) {
		return findCounterpart(oldTargetAsset, newAsset);
	}

	/**
	 * The child of the old asset that stands for the new target, found as by
	 * searchNewTargetAsset; null if there is none.
	 */
	protected Asset searchTargetAssetInMemory(Asset newTargetAsset, Asset rootAsset, Asset oldAsset) {
		return findCounterpart(newTargetAsset, oldAsset);
	}

	private Asset findCounterpart(Asset asset, Asset parentToSearch) {
		List<Asset> candidates = parentToSearch.getAllAssetsOfType(asset.getType());
		IIdentifier id = extractId(asset);
		for (Asset candidate : candidates) {
			if ((asset.getId() > 0 && candidate.getId() == asset.getId()) || (id.isValidIdentifier()
					&& id.getSpecIdentifiers().equals(extractId(candidate).getSpecIdentifiers()))) {
				return candidate;
			}
		}
		if (id.isValidIdentifier() || candidates.size() != 1) {
			return null;
		}
		for (Asset parent : (asset.getRoot() == null ? asset : asset.getRoot()).getAllAssets(true)) {
			if (parent.getImmediateChildren().contains(asset) && parent.getAllAssetsOfType(asset.getType()).size() != 1) {
				return null;
			}
		}
		return candidates.get(0);
	}

	/**
	 * The criteria that find the stored tree of the given root fields by the spec's identifier
	 * paths; null or empty when there are none.
	 */
	protected abstract SearchCriteria prepareSearchPathById(List<Field> fields);

	/**
	 * The TTV xpath of each of the given spec identifier fields that the identifier maps.
	 */
	protected Map<String, String> translate(List<String> fields) {
		Map<String, String> ttvPaths = getIdentifier().getTTVPaths();
		Map<String, String> fieldsXPath = new HashMap<String, String>();
		for (String field : fields) {
			if (ttvPaths.containsKey(field)) {
				fieldsXPath.put(field, ttvPaths.get(field));
			}
		}
		return fieldsXPath;
	}

	/**
	 * Whether this spec covers the field; true for every field unless a list of spec xpaths was
	 * given.
	 */
	public boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
		return specSpecificTTVXpaths == null || specSpecificTTVXpaths.contains(assetType + "," + ttvXPath);
	}

	/**
	 * Whether this spec covers assets of the type; true for every type unless a list of spec
	 * xpaths was given.
	 */
	protected boolean isAssetTypePartOfSpec(String assetType) {
		if (specSpecificTTVXpaths == null) {
			return true;
		}
		for (String entry : specSpecificTTVXpaths) {
			if (entry.startsWith(assetType + ",")) {
				return true;
			}
		}
		return false;
	}

	public void setSpecSpecificTTVXpathsStream(InputStream stream) {
		Set<String> xpaths = new HashSet<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && line.contains(",")) {
					xpaths.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		specSpecificTTVXpaths = xpaths;
	}

	// ---- reading ----------------------------------------------------------------------------

	public Document get(IIdentifier ident) throws MetadataException, SearchException, TranslationException {
		return convertAssetToXMLDocument(resolve(ident));
	}

	public Document get(IIdentifier ident, String revision) throws MetadataException, SearchException,
			TranslationException {
		return convertAssetToXMLDocument(getAssetTree(toTTVId(ident), revision, true, true));
	}

	public List<IIdentifier> getIdentifiers(Document doc) throws MetadataException {
		List<IIdentifier> ids = new ArrayList<IIdentifier>();
		for (Asset asset : createNewAssetWithoutSave(doc)) {
			ids.add(extractId(asset));
		}
		return ids;
	}

	public List<RootAssetRevision> getRevisions(IIdentifier ident) throws MetadataException, SearchException,
			TranslationException {
		Asset asset = metadataManagerDAO.getAsset(toTTVId(ident));
		if (!(asset instanceof Group)) {
			throw new SearchException("Asset " + ident + " is not a top level asset, thus no revision history.");
		}
		return ((Group) asset).getRevisions();
	}

	/**
	 * The stored tree, at the given version (as Asset.getVersion writes it) or the latest one.
	 */
	protected Asset getAssetTree(TTVId id, String revision, boolean readOnly, boolean filterRevisions)
			throws SearchException {
		if (revision == null) {
			return metadataManagerDAO.getAsset(id);
		}
		try {
			return metadataManagerDAO.getAsset(id, revisionNumber(revision));
		} catch (InvalidRevisionException e) {
			throw new SearchException(e.getMessage());
		}
	}

	private static int revisionNumber(String revision) throws SearchException {
		try {
			return Asset.getRevisionNumber(revision);
		} catch (NumberFormatException e) {
			throw new SearchException("Invalid revision: " + revision);
		}
	}

	/**
	 * Saves the tree as it was at the given revision as the next revision, and returns it.
	 */
	public Document rollBackToRevision(TTVId id, String revision) throws MetadataException, SearchException,
			TranslationException, InvalidRevisionException {
		Group current = (Group) metadataManagerDAO.getAsset(id);
		int number = revisionNumber(revision);
		if (number < 1 || number > current.getLatestRevisionNumber()) {
			throw new InvalidRevisionException("No revision " + revision + " of asset " + id.getId());
		}
		Group old = (Group) metadataManagerDAO.getAsset(id, number);
		old.setRevisions(current.getRevisions());
		old.setLatestRevisionNumber(current.getLatestRevisionNumber() + 1);
		RootAssetRevision rollback = new RootAssetRevision(null, "Rolled back to revision " + revision, null);
		return convertAssetToXMLDocument(saveRevision(old, rollback, false));
	}

	public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {
		List<Asset> assets = new ArrayList<Asset>();
		assets.add(asset);
		Document doc = new ECMFBinder().bind(assets);
		return fromTTV == null ? doc : fromTTV.translate(kludge(doc));
	}

	/**
	 * The document parsed again from its text, as a namespace-aware document that the stylesheets
	 * read as any parsed document.
	 */
	protected Document kludge(Document doc) throws TranslationException {
		try {
			return XmlUtil.createDocumentBuilder().parse(new InputSource(new StringReader(Utils.serialize(doc))));
		} catch (Exception e) {
			throw new TranslationException(e.getMessage(), e);
		}
	}

	private Asset resolve(IIdentifier ident) throws SearchException {
		return ident instanceof TTVId ? metadataManagerDAO.getAsset((TTVId) ident) : ident.getAsset();
	}

	private static TTVId toTTVId(IIdentifier ident) throws SearchException {
		return ident instanceof TTVId ? (TTVId) ident : ident.getAssetTTVId();
	}

	/**
	 * The stored TTV id of the asset's identifier, or null when the asset has no key.
	 */
	public TTVId getTTVId(Asset ttvAsset, Asset ecmfAsset) throws SearchException {
		IIdentifier id = extractId(ttvAsset);
		return id.isValidIdentifier() ? id.getAssetTTVId() : null;
	}

	// ---- deleting ---------------------------------------------------------------------------

	public void deleteUnique(IIdentifier ident) throws SearchException {
		metadataManagerDAO.delete(resolve(ident));
	}

	/**
	 * The identifiers whose assets were deleted; one that fails is left out.
	 */
	public List<IIdentifier> deleteAll(List<IIdentifier> idents) {
		List<IIdentifier> deleted = new ArrayList<IIdentifier>();
		for (IIdentifier ident : idents) {
			try {
				deleteUnique(ident);
				deleted.add(ident);
			} catch (SearchException e) {
				// not deleted: left out of the answer
			}
		}
		return deleted;
	}

	// ---- validation -------------------------------------------------------------------------

	/**
	 * The errors every rule validator of the spec finds in the document.
	 */
	public List<ValidationError> validateSchema(Document doc) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		for (IValidator validator : ruleValidators.values()) {
			errors.addAll(validator.validate(doc));
		}
		return errors;
	}

	public List<ValidationError> customValidate(Document doc, IValidator validator, String in) {
		return validator.validate(doc);
	}

	public List<ValidationError> validateField(Document doc, IValidator validator, String in) {
		return validator.validate(doc);
	}

	public Map<String, IValidator> getRuleValidators() {
		return ruleValidators;
	}

	public void setRuleValidators(Map<String, IValidator> ruleValidators) {
		this.ruleValidators = ruleValidators;
	}

	public IRuleManager getRuleManager() {
		return ruleManager;
	}

	public void setRuleManager(IRuleManager ruleManager) {
		this.ruleManager = ruleManager;
	}

	// ---- the spec ---------------------------------------------------------------------------

	@Deprecated
	public Spec getSpecName(Document doc) {
		return getSpecAlias(doc) == null ? null : Spec.valueOf(alias);
	}

	/**
	 * The alias when the document's root element is this spec's, else null.
	 */
	public String getSpecAlias(Document doc) {
		return doc.getDocumentElement().getNodeName().equals(rootElementName) ? alias : null;
	}

	public String getSpecName() {
		return alias;
	}

	public String getSpecDisplayName() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset) {
		SearchCriteria criteria = prepareSearchPathById(asset.getFields());
		return criteria == null ? new ExpList() : new SearchFieldBuilder().getAssetSearchFields(criteria, false);
	}

	/**
	 * Ties the package to a season of a series and saves it as a new revision.
	 */
	public void associateTitleToSeries(Asset asset, Long assetId, Long parentSeriesId) throws MetadataException {
		Group group = (Group) asset;
		group.setSeriesDocumentId(parentSeriesId);
		group.setSeasonAssetId(assetId);
		group.setLatestRevisionNumber(group.getLatestRevisionNumber() + 1);
		saveRevision(group, new RootAssetRevision(null, "Associated to series " + parentSeriesId, null), false);
	}

	public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException {
		return metadataManagerDAO.getAllIndexFields();
	}

	public String createUniqueIndex(String specAlias, Collection<String> ttvPaths) {
		return metadataManagerDAO.createUniqueIndex(specAlias, ttvPaths);
	}

	public void dropIndexes(Set<String> indexNames) {
		metadataManagerDAO.dropIndexes(indexNames);
	}

	// ---- settings ---------------------------------------------------------------------------

	public ITranslator getToTTV() {
		return toTTV;
	}

	public void setToTTV(ITranslator toTTV) {
		this.toTTV = toTTV;
	}

	public ITranslator getFromTTV() {
		return fromTTV;
	}

	public void setFromTTV(ITranslator fromTTV) {
		this.fromTTV = fromTTV;
	}

	public URL getMappingResourceUrl() {
		return mappingResourceUrl;
	}

	public void setMappingResourceUrl(URL mappingResourceUrl) {
		this.mappingResourceUrl = mappingResourceUrl;
	}

	public AssetSearchService getSearchService() {
		return searchService;
	}

	public void setSearchService(AssetSearchService searchService) {
		this.searchService = searchService;
	}

	public MetadataManagerDAO getMetadataManagerDAO() {
		return metadataManagerDAO;
	}

	public void setMetadataManagerDAO(MetadataManagerDAO metadataManagerDAO) {
		this.metadataManagerDAO = metadataManagerDAO;
	}
}

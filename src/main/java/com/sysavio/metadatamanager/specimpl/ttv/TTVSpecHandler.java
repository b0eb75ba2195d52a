/*
 * Adapts the generic spec handler to the TTV specification, where assets are found directly by
 * their numeric TTV id. Reads go through getAsset and getAssetTree with a revision selector.
 * Saving unwraps the asset, requires a top-level Group, loads its whole tree, merges it under a
 * new RootAssetRevision and then reloads it. Copy, overwrite and compare operations turn a numeric
 * id into a TTV identifier via IdentifierFactory, load through the DAO or getAsset, and hand the
 * assets to AssetCopier or AssetComparator. Field translation and spec-membership checks accept
 * everything, and in-memory target lookup matches related assets by id alone.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class TTVSpecHandler extends SpecHandlerBase implements ITTVDataModelHandler {

    /**
     * Root element name that the constructor hands to the inherited rootElementName field.
     */
    private static final String TTV_ROOTELEMENT_NAME = "tns:TTVSpec";

    /**
     * Sets the inherited alias and root element name so that this handler identifies as the TTV
     * spec.
     */
    public TTVSpecHandler() {
        this.alias = "TTV";
        this.rootElementName = TTV_ROOTELEMENT_NAME;
    }

    @Override
    public IIdentifier extractId(Asset asset) {
        // The identifier comes from getIdentifier, so it already carries the search service; the
        // cast holds because getIdentifier always creates a TTVId.
        TTVId id = (TTVId) getIdentifier();
        id.setId(asset.getId());
        return id;
    }

    @Override
    public SearchCriteria prepareSearchPathById(List<Field> fields) {
        // No search criteria are built from id fields for this spec; callers receive null.
        return null;
    }

    @Override
    public IdentifierBase getIdentifier() {
        // Each call creates a new id object wired to this handler's search service.
        TTVId id = new TTVId();
        id.setSearchService(this.searchService);
        return id;
    }

    @Override
    protected Map<String, String> translate(List<String> fields) {
        // Each field name maps to itself, e.g. [title, year] gives {title=title, year=year};
        // duplicate names collapse into one entry.
        Map<String, String> fieldsXPath = new HashMap<>();
        for (String field : fields)
            fieldsXPath.put(field, field);
        return fieldsXPath;
    }

    @Override
    public TTVId getTTVId(Asset asset, Asset rootAsset) throws SearchException {
        TTVId ttvId = asset.getTTVId();
        // An id of zero or below counts as unassigned and yields null, e.g. an asset whose id is
        // 0; rootAsset is not consulted.
        return ttvId.getId() <= 0 ? null : ttvId;
    }

    @Override
    public Asset getAsset(Long assetId) throws SearchException {
        // Loads through the DAO directly, unlike getAsset(TTVId), which builds the tree via
        // getAssetTree.
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		return getMetadataManagerDAO().getAsset(ttvId);
    }

    @Override
    public boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
        // Every XPath is accepted for every asset type.
        return true;
    }

    @Override
    @Transactional
    public void delete(Asset asset) throws SearchException {
        metadataManagerDAO.delete(asset);
    }

    @Override
    @Transactional(readOnly = true)
    public Asset getAsset(TTVId id) throws SearchException {
       // The cast selects the (TTVId, String) overload; a null revision goes on to getAssetTree
       // with both flags true.
       return getAsset(id, (String) null);
    }

    @Override
    @Transactional(readOnly = true)
    public Asset getDeletedAsset(TTVId id) throws SearchException {
        return metadataManagerDAO.getDeletedAsset(id);
    }

    @Override
    @Transactional(readOnly = true)
    public Asset getAssetWithDeletedRelationships(TTVId id) throws SearchException {
       // Differs from getAsset(id) only in the last getAssetTree flag, which is false here and
       // true there.
       return getAssetTree(id, null, true, false);
    }

    @Override
    @Transactional
    public Asset saveAsset(Asset asset, boolean saveAsDraft) throws MetadataException {
        // The three nulls become the source, comment and external revision of the
        // RootAssetRevision created by the full overload.
        return saveAsset(asset, (String)null, (String) null ,(String) null, saveAsDraft);
    }

    @Override
    @Transactional
    public Asset getAsset(TTVId id, String revision) throws SearchException {
       return getAssetTree(id, revision, true, true);
    }

    @Override
    @Transactional
    public List<RootAssetRevision> getRevisions(TTVId id) throws SearchException {
        // Only a Group carries revision history; any other asset found for this id raises a
        // SearchException.
        Asset topLevelAsset = metadataManagerDAO.getAsset(id);
        if (!(topLevelAsset instanceof Group)) {
            throw new SearchException("Asset with TTVID[" + id +"] is not a top level asset, thus no revision history.");
        }
        
        return ((Group) topLevelAsset).getRevisions();
    }
    
    @Override
    @Transactional
    public void batchMerge(Asset updates, Asset asset) {
        // Fields are merged before relations, and the recursive call for a TITLE merges that
        // title's fields the same way.
        batchMergeFields(updates, asset);
        // Of a PACKAGE update's relations only the first one is followed, and only when it points
        // to a TITLE.
        if(updates.getAssetType().equals("PACKAGE") && !updates.getRelations().isEmpty()) {
            Relation relation = updates.getRelations().get(0);
            Asset target = relation.getTargetAsset();
            if(target.getAssetType().equals("TITLE")) {
                Asset title = null;
                // The update is merged into the first TITLE related to the stored asset, or added
                // when it has none; any further TITLE relations are left untouched.
                for(Relation asrel : asset.getRelations()) {
                    Asset targetAsset = asrel.getTargetAsset();
                    if(targetAsset.getAssetType().equals("TITLE")) {
                        title = targetAsset;
                        break;
                    }
                }
                if (title == null) {
                    // With no TITLE yet, the update's own target object is attached as a child
                    // rather than copied.
                    asset.addChild(target);
                } else {
                    batchMerge(target, title);
                }
            }
        }
    }

    @Override
    @Transactional
    public Asset saveAsset(Asset asset, String revisionSource,  String revisionComment, String externalRevision, boolean saveAsDraft) throws MetadataException {
    	// Unwrapping comes before the Group check, so a wrapped top-level asset is accepted.
    	asset = new AssetUtil().unWrap(asset);
        if (!(asset instanceof Group)) {
            throw new MetadataException("Asset:"+asset+", is not a top level asset, can not be saved.");
        }
        
        // load complete tree
        asset.loadCompleteTree();
        
		// A new revision record is created on every save, holding the caller's source, comment and
		// external revision, any of which may be null.
		RootAssetRevision rootAssetRevision = null;
        
		// generate rootAssetRevision
		rootAssetRevision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);
		
        List<Asset> toBeMergedAssets = new ArrayList<Asset>();
        // add top level asset.
		toBeMergedAssets.add(asset);
        
        // Only the top-level asset is passed in; the tree loaded above travels with it.
        List<Asset> mergedAssets = mergeSaveAssets(toBeMergedAssets, true, rootAssetRevision, false, saveAsDraft);
        if (null != mergedAssets && mergedAssets.size() > 0) {
            // The first merged asset's id is used to reload the saved tree, so the caller receives
            // the stored state rather than the input object; a lookup failure becomes a
            // MetadataException that keeps only the message.
            TTVId tid = mergedAssets.get(0).getTTVId();
            try {
				return getAsset(tid);
			} catch (SearchException e) {
				throw new MetadataException(e.getMessage());
			}
        }
        
        // Reached when the merge returns null or an empty list.
        return null;
    }

    @Override
    protected boolean isAssetTypePartOfSpec(String assetType) {
        return true;
    }

    @Override
    protected Asset searchNewTargetAsset(String oldTargetAssetType,
            Asset newAsset, Asset oldTargetAsset) {
        // In case of TTV Specification, do not move up to find relative
        // relation. TTV doesn't store these new relations at top level asset so
        // passed up Asset is always top level asset. Just search immediate
        // relations.
        return newAsset.getAsset(oldTargetAsset.getTTVId().getId());
    }

    @Override
    protected Asset searchTargetAssetInMemory(Asset newTargetAsset,
            Asset rootAsset, Asset oldAsset) {
        // Only a positive id can match; a new target with no id, or with id 0 or below, yields
        // null.
        if (null != newTargetAsset.getTTVId()
                && newTargetAsset.getTTVId().getId() > 0) {
            return oldAsset.getAsset(newTargetAsset.getTTVId().getId());
        }

        return null;
    }
    
    @Override
    @Transactional
    public Asset copyAsset(long assetId, boolean referenceOriginal) throws AssetCopyException {
        try {
            // A failed lookup is rethrown as AssetCopyException carrying the id and the cause.
            Asset asset = getAsset(Long.valueOf(assetId));
            return copyAsset(asset, referenceOriginal);
        }
        catch (SearchException se) {
            String msg = "Failed to find asset["+assetId+"] to copy, error: "+se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }
    }

    @Override
    public Asset copyAsset(Asset asset, boolean referenceOriginal) throws AssetCopyException {
        // A new copier per call, so no copy state survives between calls.
        AssetCopier copier = new AssetCopier();
        return copier.copyAssetTree(asset, referenceOriginal);
    }

    @Override
    @Transactional
    public Asset overwriteAssetCopy(long copiedAssetId) throws AssetCopyException {
        Asset copy = null;
        try {
            copy = getAsset(Long.valueOf(copiedAssetId));
        }
        catch (SearchException se) {
            String msg = "Failed to find copied asset["+copiedAssetId+"], error: "+se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }
        // A null original id marks an asset that is not a copy; the method stops here before
        // loading any original.
        Long originalAssetID = copy.getOriginalAssetID();
        if (originalAssetID == null) {
            String msg = "Cannot overwrite asset copy["+copiedAssetId+"] since the asset is not a copy.";
            throw new AssetCopyException(msg);
        }
        Asset original = null;
        try {
            original = getAsset(originalAssetID);
        }
        catch (SearchException se) {
            String msg = "Failed to find asset["+originalAssetID+"] to copy, error: "+se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }

        AssetCopier copier = new AssetCopier();
        // The original's tree is written over the copy; the object returned below is the copy as
        // loaded before the overwrite, not reloaded.
        copier.overwriteAssetTreeCopy(original, copy);
        
        return copy; // TODO is this ok or should the returned asset be a reloaded asset?
    }

    @Override
    @Transactional
    public Collection<Asset> getAssetCopies(long assetId) throws SearchException {
        Collection<TTVId> copiedAssetIDs = getAssetCopyIds(assetId);
        Collection<Asset> copiedAssets = new ArrayList<>();
        // A null id collection from the DAO yields an empty list rather than null; each id costs
        // one full tree load.
        if (copiedAssetIDs != null) {
            for (TTVId copiedAssetID : copiedAssetIDs) {
                copiedAssets.add(this.getAsset(copiedAssetID));
            }
        }
        return copiedAssets;
    }
    
    @Override
    @Transactional
    public Collection<TTVId> getAssetCopyIds(long assetId) {
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        return getMetadataManagerDAO().getAssetCopyIds(ttvId);
    }

    @Override
    @Transactional
    public Asset getOriginalAsset(long copiedAssetId) throws SearchException {
        TTVId ttvId = getOriginalAssetId(copiedAssetId);
        // Null when the DAO reports no original id for the copy.
        return (ttvId != null) ? getAsset(ttvId) : null;
    }

    @Override
    @Transactional
    public TTVId getOriginalAssetId(long copiedAssetId) {
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(copiedAssetId);
        return getMetadataManagerDAO().getOriginalAssetId(ttvId);
    }
    
    @Override
    public IAssetCompareReport compareAssets(Asset asset1, Asset asset2) {
        // A fresh comparator per call; the report describes asset1 against asset2 in that order.
        AssetComparator comparator = new AssetComparator();
        return comparator.compare(asset1, asset2);        
    }
    
    @Override
    @Transactional
    public IAssetCompareReport compareAssetWithRevision(long assetId, String revision) throws SearchException {
        // Current state and the named revision are both loaded under the same id, with the current
        // asset passed as the first argument.
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        Asset currentAsset = getAsset(ttvId);
        Asset revisionedAsset = getAsset(ttvId, revision);
        return compareAssets(currentAsset, revisionedAsset);
    }
    
    @Override
    @Transactional
    public IAssetCompareReport compareAssetRevisions(long assetId, String revision1, String revision2) throws SearchException {
        // Both revisions are loaded through the same tree path as getAsset(id, revision), so they
        // are compared on equal terms.
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        Asset revisionedAsset1 = getAsset(ttvId, revision1);
        Asset revisionedAsset2 = getAsset(ttvId, revision2);
        return compareAssets(revisionedAsset1, revisionedAsset2);        
    }
    
    @Override
    @Transactional
    public IAssetCompareReport compareAssetWithCopy(long copiedAssetId) throws SearchException {
        // The copy is checked first, so a non-copy fails before the original is loaded; the
        // original goes first to the comparator.
        Asset copy = getAssetCopyForComparison(copiedAssetId);
        Asset original = getOriginalAsset(copiedAssetId);
        return compareAssets(original, copy);
    }
    
    @Override
    public boolean areAssetsDifferent(Asset asset1, Asset asset2) {
        AssetComparator comparator = new AssetComparator();
        return comparator.isDifferent(asset1, asset2);
    }
    
    @Override
    @Transactional
    public boolean isAssetDifferentFromRevision(long assetId, String revision) throws SearchException {
        // Same loading order as compareAssetWithRevision, returning only a yes/no answer instead
        // of a report.
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        Asset currentAsset = getAsset(ttvId);
        Asset revisionedAsset = getAsset(ttvId, revision);
        return areAssetsDifferent(currentAsset, revisionedAsset);
    }
    
    @Override
    @Transactional
    public boolean areAssetRevisionsDifferent(long assetId, String revision1, String revision2) throws SearchException {
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        Asset revisionedAsset1 = getAsset(ttvId, revision1);
        Asset revisionedAsset2 = getAsset(ttvId, revision2);
        return areAssetsDifferent(revisionedAsset1, revisionedAsset2);        
    }
    
    @Override
    @Transactional
    public boolean isAssetCopyDifferent(long copiedAssetId) throws SearchException {
        // Fails with SearchException before the original is loaded when the id does not belong to
        // a copy.
        Asset copy = getAssetCopyForComparison(copiedAssetId);
        Asset original = getOriginalAsset(copiedAssetId);
        return areAssetsDifferent(original, copy);
    }
    
    /**
     * Loads by numeric id and rejects assets whose isCopy is false, so comparisons with an
     * original only run on copies.
     */
    private Asset getAssetCopyForComparison(long assetId) throws SearchException {        
        Asset asset = getAsset(Long.valueOf(assetId));
        if (!asset.isCopy()) {
            String msg ="The asset["+assetId+"] is not a copy and cannot be compared to the original asset.";
            throw new SearchException(msg);
        }
        return asset;
    }

}

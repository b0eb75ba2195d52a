package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;

import java.util.List;

/**
 * This class extends the SpecHandlerBase class by adding the method
 * specSpecificMerging(). Some specifications follow
 * a single title model. Having more than 1 title in the asset tree in such a model
 * does not make sense. Hence, a default implementation of specSpecificMerging
 * can be provided to such specifications by having them extend this class.
 * 
 */
public abstract class SingleTitleSpecHandler extends SpecHandlerBase
{

    /**
     * This method implements the specification specific merging logic.
     * 
     * This implementation follows a single title model and hence any specification
     * extending this class will merge with the first title instead of all titles.
     */
    @Override
    protected void specSpecificMerging(Asset oldAsset, NextRevision nextRevision, Relation newRelation,
        Asset newTargetAsset)
    {
        // Only the first title of the old asset is merged; any other titles are left untouched.
        List<Asset> oldTitleAssets = oldAsset.getTargetAssets(Item.ItemType.TITLE.toString());

        if (oldTitleAssets != null && oldTitleAssets.size() > 0) {
            mergeFields(newTargetAsset, oldTitleAssets.get(0), Item.ItemType.TITLE.toString(), nextRevision);

            // if a title is found, make sure the right revision number is set.
            if (nextRevision != null && oldTitleAssets.get(0).isRevisionNumberUpdated()) {
                // The parent's revision number is only raised when merging marked the title as
                // updated.
                oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
            }
        }
        else {

            // if the title field identifed by currently ingested xml is not found, add it as a child.
            if (nextRevision == null) {
                // Without a next revision, the title is added under the old asset's current latest
                // revision number, so that number stays the same.
                NextRevision tempNextRevision = new NextRevision();
                tempNextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
                oldAsset.addChild(newRelation.getTargetAsset(), tempNextRevision, true);
            }
            else {
                oldAsset.addChild(newRelation.getTargetAsset(), nextRevision, true);
            }
        }
    }

    @Override
    protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTitle)
    {
        List<Asset> newTitleAssets = newAsset.getTargetAssets(Item.ItemType.TITLE.toString());

        if (newTitleAssets != null && newTitleAssets.size() > 0) {
            Asset newTitleAsset = newTitleAssets.get(0);
            // Only the first new title is merged with the old title.
            mergeRecursively(newTitleAsset, oldTitle);
        }
        else {
            // If the new tree has no title, a copy of the old title's tree is attached so the new
            // tree keeps it.
            Asset newTitle = copyAssetTree(oldTitle);
            newAsset.addChild(newTitle);
        }
    }

    /**
     * This method determines if the given asset type is required to go through specification specific merging.
     * For specifications that follow a single title model only titles are merged specially.
     * 
     * @param assetType
     *            - The asset type to determine if it is a special category asset
     * 
     * @return true - Asset type is Title.
     *         false - For all other asset types.
     */
    @Override
    protected boolean requireSpecSpecificMerging(String assetType)
    {
        // The comparison ignores case, as does the pruning check below.
        return Item.ItemType.TITLE.toString().equalsIgnoreCase(assetType);
    }

    @Override
    protected boolean requireSpecSpecificSearchForPruning(String assetType)
    {
        return Item.ItemType.TITLE.toString().equalsIgnoreCase(assetType);
    }

    @Override
    protected Asset specSpecificSearchForPruning(String assetType, Asset newAsset, Asset oldTargetAsset)
    {
        Asset newTargetAsset = null;

        List<Asset> titleAssets = newAsset.getTargetAssets(Item.ItemType.TITLE.toString());
        if (titleAssets != null && titleAssets.size() > 0) {
            // Returns null when the new asset has no title.
            newTargetAsset = titleAssets.get(0);
        }

        return newTargetAsset;
    }

}

package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.ChildParentRelation;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This copier creates clones of Asset trees.
 * 
 */
class AssetCopier
{
    /****************************
     * Public Methods
     ****************************/
    /**
     * Make a copy of an asset tree.
     * 
     * @param original - The asset to copy
     * @param referenceOriginal - If true then the copied assets should hold a reference to the original
     * @return The copied asset
     * @throws AssetCopyException 
     */
    public Asset copyAssetTree(Asset original, boolean referenceOriginal) throws AssetCopyException
    {
        // Each call gets its own map, so sharing of copies is limited to one tree copy.
        return copyAsset(original, null, referenceOriginal, new HashMap<>());
    }
    
    
    /**
     * Overwrite the copy with from the original.  The copy will contain an exact copy
     * of the original afterwards and will reference the original.
     * 
     * @param original - The asset to copy
     * @param copy - The copy for the original to be copied over
     * @throws AssetCopyException 
     */
    public void overwriteAssetTreeCopy(Asset original, Asset copy) throws AssetCopyException
    {
        if(copy == null) throw new IllegalArgumentException("The copy asset to overwrite cannot be null.");
        
        // The copy must already record this original's id as its origin; validateCopy rejects any
        // other copy. Because referenceOriginal is forced to true here, the original also needs a
        // valid identifier.
        copyAsset(original, copy, true, new HashMap<>());
    }
    
    
    /****************************
     * Private Methods
     ****************************/
    /**
     * Copy the original asset onto the copied asset.
     * 
     * @param original - The original asset, it is cloned onto the copy.
     * @param copy - the asset to clone the original on to, may be null.
     * @param referenceOriginal - If true then the copied assets should hold a reference to the original
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     * @return Whichever asset was successfully created
     * @throws AssetCopyException 
     */
    private Asset copyAsset(Asset original, Asset copy, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        //Check if this original asset has been copied already in this copy tree.
        if(copiedAssets.containsKey(original)) return copiedAssets.get(original);
        
        // The lookup above comes first, so an asset reached twice through relations is validated
        // and copied only once.
        validateCopy(original, copy, referenceOriginal);
            
        // Exact class comparison rather than instanceof. A File is an Item (copyFile passes one to
        // copyItem), so instanceof would send Files down the Item branch and produce an Item.
        if(original.getClass().equals(Group.class))
        {
            copy = copyGroup((Group) original, (Group) copy);
        }
        else if(original.getClass().equals(Item.class))
        {
            copy = copyItem((Item) original, (Item) copy);
        }
        else if(original.getClass().equals(File.class))
        {
            copy = copyFile((File) original, (File) copy);
        }
        else
        {
            String msg = "Cannot copy asset[" + original.getTTVId() + "] of type: " + original.getClass().getName();
            throw new AssetCopyException(msg);
        }
        
        // The copiedAssets registration below must stay ahead of copyAssetRelations. If a relation
        // chain leads back to this asset, the lookup at the top then returns this copy instead of
        // recursing without end. The origin id and latest revision number are recorded only when
        // referenceOriginal is set.
        if(referenceOriginal)
        {
            copy.setOriginalAssetID(original.getId());
            copy.setOriginalRevisionNumber(original.getLatestRevisionNumber());
        }
        
        //Mark the asset as copied so we don't copy it again in the current asset copy tree.
        copiedAssets.put(original, copy);
        
        //copy relations
        copyAssetRelations(original, copy, referenceOriginal, copiedAssets);
        
        return copy;
    }
    
    
    /**
     * Check that the original asset can be copied onto the copy asset.
     * 
     * @param original - The original asset to copy
     * @param copy - The asset to copy the original onto, may be null.
     * @param referenceOriginal - If true then the asset will be marked as a copy of the original
     * @throws AssetCopyException 
     */
    private void validateCopy(Asset original, Asset copy, boolean referenceOriginal) throws AssetCopyException
    {
        // The original's id becomes the copy's originalAssetID, so it must identify a stored
        // asset.
        if(referenceOriginal && !original.getTTVId().isValidIdentifier())
        {
            String msg = "The copied asset cannot reference the the original asset since it does not have a valid identifier.";
            throw new AssetCopyException(msg);
        }
        
        if(copy != null && !copy.getClass().equals(original.getClass()))
        {
            //The copy must be the same type as the original.
            String msg = "Copied asset[" + copy.getTTVId() + "] is not the same type as original asset[" + original.getTTVId() + "].";
            throw new AssetCopyException(msg);
        }
        
        if(copy != null)
        {
            //The copy cannot have already been copied from a different asset.
            Long originalId = copy.getOriginalAssetID();
            // A null origin is rejected as well, so an asset that was never a copy can't be
            // overwritten.
            if(originalId == null || originalId.longValue() != original.getId())
            {
                String msg = "Copied asset[" + copy.getTTVId() + "] cannot be overwritten by asset[" + original.getTTVId() + "] ";
                msg += "since it was copied from another asset[" + originalId + "].";
                
                throw new AssetCopyException(msg);
            }
        }
    }
    
    
    /**
     * Copy the original group onto the copy group.
     * 
     * @param original - The original group to copy
     * @param copy - The group to copy the original onto, may be null.
     * @throws AssetCopyException 
     */
    private Group copyGroup(Group original, Group copy) throws AssetCopyException
    {
        // A null original type leaves any type already on the copy unchanged; the same holds in
        // copyItem.
        if(copy == null) copy = new Group();
        
        String groupType = original.getType();
        if(groupType != null) copy.setType(groupType);
        
        copyAssetProperties(original, copy);
        
        return copy;
    }
    
    
    /**
     * Copy the original item onto the copy item.
     * 
     * @param original - The original item to copy
     * @param copy - The item to copy the original onto, may be null.
     * @throws AssetCopyException 
     */
    private Item copyItem(Item original, Item copy) throws AssetCopyException
    {
        if(copy == null) copy = new Item();
        
        String itemType = original.getType();
        if(itemType != null) copy.setType(itemType);
        
        copyAssetProperties(original, copy);
        
        return copy;
    }
    
    
    /**
     * Copy the original File onto the copy File.
     * 
     * @param original - The original File to copy
     * @param copy - The File to copy the original onto, may be null.
     * @throws AssetCopyException 
     */
    private File copyFile(File original, File copy) throws AssetCopyException
    {
        // The File is created here, before copyItem, so copyItem writes onto it instead of
        // creating a plain Item.
        if(copy == null) copy = new File();
        copyItem(original, copy);
        
        return copy;
    }
    

    /**
     * Copy the properties of the original Asset onto the copy Asset.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original onto.
     * @throws AssetCopyException 
     */
    private void copyAssetProperties(Asset original, Asset copy) throws AssetCopyException
    {
        copy.setExternalRevision(original.getExternalRevision());
        copy.setState(original.getState());
        copy.setPath(original.getPath());
        
        copyAssetFields(original, copy);
    }
    

    /**
     * Copy the fields of the original asset onto the copy asset.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original fields onto.
     */
        private void copyAssetFields(Asset original, Asset copy)
        {
            //Mark all the current fields on the the copy so we can find them later in order to reuse their ids.
            Map<String, Field> copyFieldMap = new HashMap<>();
            // A fresh copy may have no field list. If two fields share an indexed xpath, the later
            // one wins in the map.
            if(copy.getFields() != null)
            {
                for(Field copyField: copy.getFields()) copyFieldMap.put(copyField.getTtvXPathWithIndices(), copyField);

                //Remove all the existing fields, they will be recreated in the copy.
                copy.getFields().clear();
            }
            
            // With no fields on the original, the copy is left with none, since its list was
            // already cleared.
            List<Field> originalFields = original.getFields();
            if(originalFields != null)
            {
                //Recreate the fields from the original onto the copy.
                for(Field originalField: originalFields)
                {
                    Field copiedField = copyField(originalField, copyFieldMap);
                    copy.addField(copiedField);
                }
            }
        }

    
    /**
     * Create a copy of the original Field.
     * 
     * @param originalField - The original Field to copy
     * @param copyFieldMap - The existing fields of the copy, keyed by their xpath with indices.
     * @return The copied Field
     */
        private Field copyField(Field originalField, Map<String, Field> copyFieldMap)
        {
            Field copyField = new Field(originalField);
            // Cleared so the clone does not keep pointing at the original asset's tree.
            copyField.setRoot(null);
            copyField.setParentAsset(null);
            
            //If there is an old copy field then we want to copy its id so that the old record is reused.
            String completeXPath = copyField.getTtvXPathWithIndices();
            Field oldCopyField = copyFieldMap.get(completeXPath);
            if(oldCopyField != null)
            {
                copyField.setId(oldCopyField.getId());
            }
            
            return copyField;
        }


    /**
     * Copy the all the relations for an asset onto another asset.
     * 
     * @param original - The original asset to copy the relations from.
     * @param copy - The copied asset.
     * @param referenceOriginal - Whether a reference to the original asset should be left
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     */
    private void copyAssetRelations(Asset original, Asset copy, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        //Keep the existing relations from the copy so that we can reuse them on the copied relations if possible.
        List<Relation> copyRelations = new ArrayList<>();
        // The existing relations are moved into a separate list first, because clearing the live
        // list would otherwise lose the relations needed for matching.
        if(copy.getRelations() != null)
        {
            copyRelations.addAll(copy.getRelations());
            copy.getRelations().clear();
        }

        //Copy the relations onto the copy.
        List<Relation> originalRelations = original.getRelations();
        if(originalRelations != null)
        {
            for(Relation originalRelation: originalRelations)
            {
                Relation referenceRelation = null;
                // Without referenceOriginal, no match is looked up, and every target is copied
                // onto a newly created asset.
                if(referenceOriginal) referenceRelation = findReferenceRelation(originalRelation, copyRelations);
                
                //A new relation is always created; the reference relation only supplies the existing copy target.
                Relation copyRelation = copyAssetRelation(original, copy, originalRelation, referenceRelation, referenceOriginal, copiedAssets);

                copy.addRelation(copyRelation);
            }
        }
    }
    
    
    /**
     * Find a copy relation which has already been persisted and can be reused for the original relation.
     * 
     * @param originalRelation - Original relation to copy
     * @param copyRelations - List of existing relations on the copied asset.
     * @return The reference relation to persist against the original relation or null
     */
    private Relation findReferenceRelation(Relation originalRelation, List<Relation> copyRelations)
    {
        // An unsaved target has no id that a copy's originalAssetID could match.
        if(!originalRelation.getTargetAsset().getTTVId().isValidIdentifier()) return null;
        
        Relation match = null;
        
        long targetId = originalRelation.getTargetAsset().getId();

        //Search for a copy relation of the same type whose target was copied from the original relation's target.
        for(Relation copyRelation: copyRelations)
        {
            // A match needs the same relation class and a target copied from this relation's
            // target; only the first match is used.
            if(!originalRelation.getClass().equals(copyRelation.getClass())) continue;

            Long copiedFromTargetId = copyRelation.getTargetAsset().getOriginalAssetID();
            if(copiedFromTargetId != null && copiedFromTargetId.longValue() == targetId)
            {
                match = copyRelation;
                break;
            }
        }
        
        return match;
    }
    

    /**
     * Copy the properties of the original Relation onto the copy Relation.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original onto.
     * @param originalRelation - Original relation to copy
     * @param referenceRelation - An existing persisted relation to copy this one over onto.
     * @param referenceOriginal - Whether a reference to the original asset should be left
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     * @return The copied Relation
     * @throws AssetCopyException 
     */
    private Relation copyAssetRelation(Asset original, Asset copy, Relation originalRelation, Relation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        Relation copyRelation = null;
        
        if(originalRelation.getClass().equals(ParentChildRelation.class))
        {
            // findReferenceRelation only returns a relation of the same class, so this cast holds;
            // a null reference casts to null.
            copyRelation = copyParentChildRelation(original, copy, ((ParentChildRelation) originalRelation),
                                                                    ((ParentChildRelation) referenceRelation), referenceOriginal, copiedAssets);
        }
        else if(originalRelation.getClass().equals(ChildParentRelation.class))
        {
            copyRelation = copyChildParentRelation(original, copy, ((ChildParentRelation) originalRelation),
                                                                    ((ChildParentRelation) referenceRelation), referenceOriginal, copiedAssets);
        }
        else
        {
            String msg = "Cannot copy asset[" + original.getTTVId() + "], unable to copy relation of type: " + originalRelation.getClass().getName();
            throw new AssetCopyException(msg);
        }
        
        return copyRelation;
    }


    /**
     * Copy the properties of the original ParentChildRelation onto the copy ParentChildRelation.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original onto
     * @param originalRelation - Original relation to copy
     * @param referenceRelation - An existing persisted relation to copy this one over onto.
     * @param referenceOriginal - Whether a reference to the original asset should be left
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     * @return The copied ParentChildRelation
     * @throws AssetCopyException 
     */
    private ParentChildRelation copyParentChildRelation(Asset original, Asset copy, ParentChildRelation originalRelation, ParentChildRelation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        ParentChildRelation copyRelation = new ParentChildRelation();
        copyRelationProperties(original, copy, originalRelation, copyRelation, referenceRelation, referenceOriginal, copiedAssets);
        
        return copyRelation;
    }
    
    
    /**
     * Copy the properties of the original ChildParentRelation onto the copy ChildParentRelation.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original onto
     * @param originalRelation - Original relation to copy
     * @param referenceRelation - An existing persisted relation to copy this one over onto.
     * @param referenceOriginal - Whether a reference to the original asset should be left
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     * @return The copied ChildParentRelation
     * @throws AssetCopyException 
     */
    private ChildParentRelation copyChildParentRelation(Asset original, Asset copy, ChildParentRelation originalRelation, ChildParentRelation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        ChildParentRelation copyRelation = new ChildParentRelation();
        copyRelationProperties(original, copy, originalRelation, copyRelation, referenceRelation, referenceOriginal, copiedAssets);
        
        return copyRelation;
    }
    
    
    /**
     * Copy the properties of the original Relation onto the copy Relation.
     * 
     * @param original - The original Asset to copy
     * @param copy - The Asset to copy the original onto.
     * @param originalRelation - Original relation, it is cloned into the copy relation.
     * @param copyRelation - The copy relation which is loaded with the original relations properties.
     * @param referenceRelation - An existing persisted relation to copy this one over onto.
     * @param referenceOriginal - Whether a reference to the original asset should be left
     * @param copiedAssets - A Map of previously cloned asset shared between copyAsset() calls.
     * @throws AssetCopyException 
     */
    private void copyRelationProperties(Asset original, Asset copy, Relation originalRelation, Relation copyRelation, Relation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException
    {
        // The new relation belongs to the copy, never to the original.
        copyRelation.setOwnerAsset(copy);
        copyRelation.setDirection(originalRelation.getDirection());
        
        Asset originalTarget = originalRelation.getTargetAsset();
        Asset copyTarget = referenceRelation != null ? referenceRelation.getTargetAsset() : null; //Use the reference relations target so that we can reuse his target asset as the copy target asset.
        
        // A reused target still passes validateCopy, whose origin-id check the match in
        // findReferenceRelation already satisfies.
        copyTarget = copyAsset(originalTarget, copyTarget, referenceOriginal, copiedAssets);
        copyRelation.setTargetAsset(copyTarget);
    }
}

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
 * Helper class that handles the common logic
 * required for creating/modifying copies of assets.
 */
class AssetCopier  {

	/**
	 * With referenceOriginal set, every original in the tree must have a valid (positive) id, or
	 * an AssetCopyException is thrown. Without it, the copies carry no link back to their
	 * originals.
	 */
	public Asset copyAssetTree(Asset original, boolean referenceOriginal) throws AssetCopyException {
		//copy the original asset and all of its descendants
		return copyAsset(original, null, referenceOriginal, new HashMap<Asset, Asset>());
	}

	/**
	 * Overwriting always records the original reference. The copy must already reference the
	 * original's id, or validation throws.
	 */
	public void overwriteAssetTreeCopy(Asset original, Asset copy) throws AssetCopyException {
		//validate the input and return a result asset.
		if (copy == null)
			throw new IllegalArgumentException("The copy asset to overwrite cannot be null.");
		
		//copy the original asset and all of its descendants
		copyAsset(original, copy, true, new HashMap<Asset, Asset>());		
	}

	/**
	 * Copies all of the asset data from the original asset, its related assets, relations
	 * and fields, to the copy asset, and its related assets, relations and fields.
	 * <p/>
	 * This method uses a traditional copy/paste approach to copying an asset tree.  First the
	 * copy asset is verified to ensure that that it can be copied.  Then the copy assets data
	 * is copied from the original, then any asset relations are
	 * created for the copy assets data.  Each related asset is then copied, and then each
	 * related assets relations are copied, etc...
	 * <p/>
	 * But this may lead to recursion since you may get asset A related to B, and B related back
	 * to A, duplicate copies of the same original asset in an asset tree, or assets which are 
	 * involved in circular references.
	 * <p/>
	 * So we use a copied asset map to do asset copy caching.  The first time an original asset
	 * is copied a new copy asset is created from it and placed into the copied asset map.
	 * Then if the copy process needs to get the copied version of the original asset it checks
	 * the copied asset map for the copied asset before it creates it.  If the copied asset has
	 * already been created then it is reused.
	 * <p/>
	 * This guarantees that only one copy of an asset gets created for a single asset tree, 
	 * even if it is referenced more than once by other assets within the tree.
	 */
	private Asset copyAsset(Asset original, Asset copy, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//to avoid recursion we first check the copied asset map to see if this
		//asset has already been copied.  If it has then we return the
		//copy immediately.
		if (copiedAssets.containsKey(original))
			return copiedAssets.get(original);
		
		//validate the inputs for the copy and throw an exception if
		//we don't have valid inputs to operate on.
		validateCopy(original, copy, referenceOriginal);
		
		//use the original asset type to determine how to copy the asset.
		if (original.getClass().equals(Group.class))
			copy = copyGroup((Group)original, (Group)copy);
		else if (original.getClass().equals(Item.class))
			copy = copyItem((Item)original, (Item)copy);
		else if (original.getClass().equals(File.class))
			copy = copyFile((File)original, (File)copy);
		else {
			//unsupported asset type.
			String msg = "Cannot copy asset[" + original.getTTVId() + "] of type: " + original.getClass().getName();
			// Types are matched by exact class, so any subclass of Group, Item or File ends up
			// here.
			throw new AssetCopyException(msg);
		}
		
		//create references to the original asset in the copy.
		if (referenceOriginal) {
			// Links the copy to the original's id and latest revision. The comparator and
			// findReferenceRelation rely on this id to pair copies with originals.
			copy.setOriginalAssetID(original.getId());
			copy.setOriginalRevisionNumber(original.getLatestRevisionNumber());
		}
			
		//add the copied asset to the copy cache
		copiedAssets.put(original, copy);
		
		//now that the copy of the asset has been created and cached we
		//must copy the assets relations.
		copyAssetRelations(original, copy, referenceOriginal, copiedAssets);
			
		//return the copy asset.
		return copy;
	}

	/**
	 * Does basic input validation for the elements that are used for copying an asset.
	 */
	private void validateCopy(Asset original, Asset copy, boolean referenceOriginal) throws AssetCopyException {
		//the copy can't reference the original asset if it is not saved.
		if (referenceOriginal && !original.getTTVId().isValidIdentifier()) {
			// Copies point back to originals only by id, so an unsaved original cannot be
			// referenced.
			String msg = "The copied asset cannot reference the the original asset " +
						 "since it does not have a valid identifier.";
			throw new AssetCopyException(msg);
		}
		
		//if a copy is specified then it must be of the same type of the original.
		if (copy != null && !copy.getClass().equals(original.getClass())) {
			// Exact class equality is required, so an Item copy cannot overwrite a File original
			// or the reverse.
			String msg = "Copied asset[" + copy.getTTVId() + "] is not the same type as original asset[" + original.getTTVId() + "].";
			throw new AssetCopyException(msg);
		}
		
		//if a copy is specified then it must have been copied from the original asset
		//to be able to be overwritten.
		if (copy != null) {
			// A fresh copy (null) skips this check. An existing copy must point at this exact
			// original id, which keeps an overwrite from landing on another asset's copy.
			Long originalId = copy.getOriginalAssetID();
			if (originalId == null || originalId.longValue() != original.getId()) {
				String msg = "Copied asset[" + copy.getTTVId() + "] cannot be overwritten by " +
						     "asset[" + original.getTTVId() + "] since it was copied from another asset["+ originalId + "].";
				throw new AssetCopyException(msg);
			}
		}
	}

	/**
	 * Copies the attributes and properties from the original group to the 
	 * copy group object.
	 */
	private Group copyGroup(Group original, Group copy) throws AssetCopyException {
		//if the copy group has not been set then create a new copy group.
		if (copy == null)
			copy = new Group();
		
		//do basic field and property copying from the original group.			
		//copy the group type to the copy group.
		String groupType = original.getType();
		// A null type leaves the existing type of an overwritten copy unchanged instead of
		// clearing it.
		if (groupType != null)
			copy.setType(groupType);
		
		//copy the asset properties and fields
		copyAssetProperties(original, copy);
		
		return copy;
	}

	/**
	 * Copies the attributes and properties from the original item to the copy item object.
	 */
	private Item copyItem(Item original, Item copy) throws AssetCopyException {
		//if the copy item has not been set then create a new copy item.
		if (copy == null)
			copy = new Item();
		
		//do basic field and property copying from the original item.			
		//copy the item type to the copy item.
		String itemType = original.getType();
		if (itemType != null)
			copy.setType(itemType);
		
		//copy the asset properties and fields
		copyAssetProperties(original, copy);
		
		return copy;
	}
	
	/**
	 * Copies the attributes and properties from the original file to the copy file object.
	 */
	private File copyFile(File original, File copy) throws AssetCopyException {
		//if the copy file has not been set then create a new copy file.
		if (copy == null)
			copy = new File();
		
		//do basic field and property copying from the original file.			
		//first copy the attributes from the item object.
		copyItem((Item)original, copy);
		
		return copy;
	}
	
	/**
	 * Copies the asset data from the original asset to the copy asset.
	 */
	private void copyAssetProperties(Asset original, Asset copy) throws AssetCopyException {
		//copy the simple asset properties
		copy.setExternalRevision(original.getExternalRevision());
		// Only these properties and the fields are copied here. Ids are not copied, and original
		// references are set by copyAsset.
		copy.setState(original.getState());
								
		//now copy the assets field hierarchy
		copyAssetFields(original, copy);
	}

	/**
	 * Copies all of the fields from the original asset to the copy asset.
	 */
	private void copyAssetFields(Asset original, Asset copy) {
		//create a map of the copy asset's existing fields that are being overwritten.
		Map<String, Field> copyFieldMap = new HashMap<>();
		
		// Existing fields are indexed before the clear, so their ids can be transferred to the new
		// fields at the same xpath.
		if (copy.getFields() != null) {
			//get the existing fields in the copy asset
			for (Field copyField : copy.getFields()) {
				// When xpaths repeat, only the last existing field's id can be reused.
				copyFieldMap.put(copyField.getTtvXPathWithIndices(), copyField);
			}
			
			//clearing the collection will allow us to set a new field collection,
			//but we will still have a map of the copy's existing fields for value
			//transfer.
			copy.getFields().clear();
		}
		
		List<Field> originalFields = original.getFields();
		if (originalFields != null) {
			//copy the original asset's fields
			for (Field originalField : originalFields) {
				//copy the orignal field data.
				Field copiedField = copyField(originalField, copyFieldMap);
				
				//add the copied field to the copy asset
				copy.addField(copiedField);
			}
		}
	}

	/**
	 * Helper method that handles the copying of a single field.
	 */
	private Field copyField(Field originalField, Map<String, Field> copyFieldMap) {
		//create a new field object as a copy of the original field.
		Field copyField = new Field(originalField);
		// The copied field must not keep the original's root or parent asset. It is attached to
		// the copy by addField.
		copyField.setRoot(null);
		copyField.setParentAsset(null);
		
		//get the full xpath for the copy field
		String completeXPath = copyField.getTtvXPathWithIndices();
		
		//see if this field value already existed on the copy asset
		Field oldCopyField = copyFieldMap.get(completeXPath);
		
		//if we found a field value to be overwritten in the copy asset
		if (oldCopyField != null)
			copyField.setId(oldCopyField.getId());
		
		return copyField;
	}

	/**
	 * Helper method that handles the copying of asset relations.
	 */
	private void copyAssetRelations(Asset original, Asset copy, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//create a collection of the existing relations on the copy asset.  These
		//represent relations that may be overwritten, so their target assets are
		//reused when they are copies of an original relation's target asset.
		List<Relation> copyRelations = new ArrayList<>();
		
		// The existing relations are saved before the clear. Their target assets are reused as
		// overwrite targets rather than new copies being created.
		if (copy.getRelations() != null) {
			//get the existing relations in the copy asset.
			copyRelations.addAll(copy.getRelations());
			
			//clearing the collection will allow us to set a new relation collection,
			//but we will still have a collection of the copy's existing relations.
			copy.getRelations().clear();
		}
		
		List<Relation> originalRelations = original.getRelations();
		if (originalRelations != null) {
			//copy the original asset's relations
			for (Relation originalRelation : originalRelations) {				
				//find a reference asset relation if necessary
				Relation referenceRelation = (referenceOriginal ? findReferenceRelation(originalRelation, copyRelations) : null);
				
				//copy the relation
				Relation copyRelation = copyAssetRelation(original, copy, originalRelation, referenceRelation, referenceOriginal, copiedAssets);
				
				//add the copied relation to the copied asset
				copy.addRelation(copyRelation);
			}
		}
	}

	/**
	 * Looks for a reference relation from the copied relations collection that has 
	 * a target asset that is a copy of the originalRelation's target asset.
	 */
	private Relation findReferenceRelation(Relation originalRelation, List<Relation> copyRelations) {
		//if the original target is not a saved asset then the relation cannot contain a copy of it.
		if (!originalRelation.getTargetAsset().getTTVId().isValidIdentifier())
			return null;
		
		//look for a copy relation to one of the original relations target assets
		Relation match = null;
		long targetId = originalRelation.getTargetAsset().getId();
		Long copiedFromTargetId;
		// Takes the first relation of the same class whose target was copied from this original
		// target. One existing relation can be picked by several original relations.
		for (Relation copyRelation : copyRelations) {
			//a matching relation should be of the same relation type
			if (!originalRelation.getClass().equals(copyRelation.getClass()))
				continue;
			
			//get the orginal asset id for the copy target asset
			copiedFromTargetId = copyRelation.getTargetAsset().getOriginalAssetID();
			
			//is the copied relation's target asset a copy of the
			//original asset?
			if (copiedFromTargetId != null && copiedFromTargetId.longValue() == targetId) {
				match = copyRelation; //yes, note the match
				break; //stop searching for a match
			}
		}
		
		return match;
	}

	/**
	 * Helper method that copies a single relation.
	 */
	private Relation copyAssetRelation(Asset original, Asset copy, Relation originalRelation, Relation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//we use the original relation's type to determine how to copy 
		//the original relation.
		Relation copyRelation = null;
		// Relation kinds are matched by exact class. Any other relation type aborts the whole
		// copy.
		if (originalRelation.getClass().equals(ParentChildRelation.class))
			copyRelation = copyParentChildRelation(original, copy, (ParentChildRelation)originalRelation, (ParentChildRelation)referenceRelation, referenceOriginal, copiedAssets);
		else if (originalRelation.getClass().equals(ChildParentRelation.class))
			copyRelation = copyChildParentRelation(original, copy, (ChildParentRelation)originalRelation, (ChildParentRelation)referenceRelation, referenceOriginal, copiedAssets);
		else {
			String msg = "Cannot copy asset[" + original.getTTVId() + "], unable to copy " +
				         "relation of type: " + originalRelation.getClass().getName();
			throw new AssetCopyException(msg);
		}
		
		return copyRelation;
	}

	/**
	 * Helper method that copies a parent-child relation and asset.
	 */
	private ParentChildRelation copyParentChildRelation(Asset original, Asset copy, ParentChildRelation originalRelation, ParentChildRelation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//create a new parent child relation object.
		ParentChildRelation copyRelation = new ParentChildRelation();
		
		//copy the basic relation values and the child asset.
		copyRelationProperties(original, copy, originalRelation, copyRelation, referenceRelation, referenceOriginal, copiedAssets);
		
		return copyRelation;
	}

	/**
	 * Helper method that copies a child-parent relation and asset.
	 */
	private ChildParentRelation copyChildParentRelation(Asset original, Asset copy, ChildParentRelation originalRelation, ChildParentRelation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//create a new child parent relation object.
		ChildParentRelation copyRelation = new ChildParentRelation();
		
		//copy the basic relation values and the parent asset.
		copyRelationProperties(original, copy, originalRelation, copyRelation, referenceRelation, referenceOriginal, copiedAssets);
		
		return copyRelation;
	}

	/**
	 * Helper method that copies the values from the relation object.
	 */
	private void copyRelationProperties(Asset original, Asset copy, Relation originalRelation, Relation copyRelation, Relation referenceRelation, boolean referenceOriginal, Map<Asset, Asset> copiedAssets) throws AssetCopyException {
		//copy the copy relation's owner asset and direction
		copyRelation.setOwnerAsset(copy);
		copyRelation.setDirection(originalRelation.getDirection());
		
		//copy the copy relation's target asset
		Asset originalTarget = originalRelation.getTargetAsset();
		// The target is reused only when a matching existing relation was found. Otherwise a new
		// asset is created.
		Asset copyTarget = (referenceRelation != null ? referenceRelation.getTargetAsset() : null);
		// If the original target was already copied in this run, the cached copy is returned and
		// copyTarget is ignored. This is what ends cycles, because copyAsset caches each copy
		// before copying its relations.
		copyTarget = copyAsset(originalTarget, copyTarget, referenceOriginal, copiedAssets);
		copyRelation.setTargetAsset(copyTarget);
	}

}

package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IAssetVisitor;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

public class AssetUtil {

	public Asset convertedAsset;

	/**
	 * Removes empty fields from every asset in an Asset tree.
	 * @param asset Asset tree to strip
	 * @return Stripped tree
	 */
	public static Asset deleteEmptyFields(Asset asset)	{
		// A null asset or null relation target is skipped, so leaf relations with no target end
		// the recursion quietly.
		if ( asset != null )    {
			// Blank fields are collected first and removed afterwards because removing while
			// iterating getFields() would throw ConcurrentModificationException.
			ArrayList<Field> blankFields = new ArrayList<Field>();
			for ( Field f : asset.getFields() ) {
				// Only fields whose value is exactly the empty string are dropped; fields with a
				// null value stay.
				if ( ( f.getValue() != null ) && ( f.getValue().equals("") ) ) {
					blankFields.add(f);
				}
			}
			asset.getFields().removeAll(blankFields);
			
			for ( Relation r : asset.getRelations() ) {
				deleteEmptyFields(r.getTargetAsset());
			}
		}
		return asset;
	}

	/**
	 * Returns the subclass of Asset this Asset has been "disguised" as inorder to be unwrapped to the correct child object.
	 * @param a Asset to unwrap
	 * @return Subclass of Asset representing the Asset it actually is.
	 */
	public Asset unWrap(final Asset a) {
		
		IAssetVisitor visitor = null;
		
		if(a.isInstance(Group.class))
		{
			visitor = new IAssetVisitor()
			{
					public void unWrap(Asset a) 
					{
						// The anonymous visitor returns nothing, so it hands its result back
						// through the convertedAsset field, which is read once accept() returns.
						convertedAsset = (Group) a;
					}
			};
		}
		else if(a.isInstance(Item.class))
		{
			visitor = new IAssetVisitor()
				{
						public void unWrap(Asset a) 
						{
							convertedAsset = (Item) a;
						}
				};
		}
		else if(a.isInstance(File.class))
		{
			visitor = new IAssetVisitor()
				{
						public void unWrap(Asset a) 
						{
							convertedAsset = (File) a;
						}
				};
		}
		
		a.accept(visitor);
		return convertedAsset;
	}

	/**
	 * Drops all fields in an asset to fieldRevisions
	 * @param asset
	 */
	public static void copyFieldsToFieldRevisions(Asset asset, NextRevision nextRevision) {
		List<Field> fields = asset.getFields();
		List<FieldRevision> fieldRevisions = asset.getFieldRevisions();

		// Revisions are only seeded when the asset has fields and no revisions yet, so calling
		// this again on the same tree adds no duplicates.
		if (!isCollectionEmpty(fields) && isCollectionEmpty(fieldRevisions)) {
			fieldRevisions = new ArrayList<FieldRevision>();
			for (Field field : fields) {
				FieldRevision fieldRevision = new FieldRevision(field, nextRevision);
				asset.addFieldRevision(fieldRevision, nextRevision);
			}
		}

		// Children are visited whether or not this asset was seeded.
		for (Relation currentRelation : asset.getRelations()) {
			copyFieldsToFieldRevisions(currentRelation.getTargetAsset(), nextRevision);
		}
	}

	/**
	 * Returns if true if a collection is empty, or null
	 * @param anyCollection
	 * @return
	 */
	public static boolean isCollectionEmpty(Collection<?> anyCollection) {
		return ((anyCollection == null) || (anyCollection.size() == 0));
	}

	/**
	 * This is a way to consolidate the Hibernate evict() calls for a whole asset tree.
	 * @param asset
	 * @param session
	 */
	public static void evictAssetTree(Asset asset, Session session) {
		// Each target subtree is evicted before the relation that points to it, and the root asset
		// is evicted last.
		for (Relation targetRelation : asset.getRelations()) {
			evictAssetTree(targetRelation.getTargetAsset(), session);
			session.evict(targetRelation);
		}
		session.evict(asset);
	}
}

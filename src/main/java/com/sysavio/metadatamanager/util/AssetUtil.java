/*
 * Works on asset trees, where each asset links to others through its relations' target assets. The
 * static walkers recurse depth-first into each relation's target. They prune fields whose value is
 * the empty string, prune custom fields not listed for the asset's path, seed field revisions from
 * fields, or evict every node from a Hibernate session. unWrap is the one instance method, and it
 * uses the convertedAsset field to carry a cast result out of an anonymous visitor.
 */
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
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.springframework.util.CollectionUtils;

public class AssetUtil {
    /**
     * Written by the visitor in unWrap and read back after accept; it belongs to the instance, so
     * unWrap calls on one AssetUtil share it.
     */
    public Asset convertedAsset;
    private static final Logger logger = Logger.getLogger(AssetUtil.class);
	
    public static Asset deleteEmptyFields(Asset asset) {
        
        if (asset != null) {
            ArrayList<Field> blankFields = new ArrayList<Field>();
            for (Field f : asset.getFields()) {
                // Only fields whose value is exactly "" are collected; null values are kept.
                if (f.getValue() != null && "".equals(f.getValue())) {
                    blankFields.add(f);
                }
            }
            // Removal waits until after the loop so the list is not changed while it is being
            // iterated.
            asset.getFields().removeAll(blankFields);
            for (Relation r : asset.getRelations()) {
                AssetUtil.deleteEmptyFields(r.getTargetAsset());
            }
        }
        return asset;
    }

    public Asset unWrap(Asset asset)
    {
    	// Each branch below installs a visitor whose unWrap casts the asset to the matched type
    	// and stores it in convertedAsset.
    	IAssetVisitor visitor = null;
    	
    	if(asset.isInstance(Group.class))
    		visitor = new IAssetVisitor()
        	{
        		public void unWrap(Asset a)
        		{
        			convertedAsset = (Group)a;
        		}
        	};
    	else if(asset.isInstance(Item.class))
    		visitor = new IAssetVisitor()
    		{
    			public void unWrap(Asset a)
    			{
    				convertedAsset = (Item)a;
    			}
    		};
    	else if(asset.isInstance(File.class))
    		visitor = new IAssetVisitor()
    		{
    			public void unWrap(Asset a)
    			{
    				convertedAsset = (File)a;
    			}
    		};
    
    	asset.accept(visitor);
    	
    	return convertedAsset;
    }

    public static void copyFieldsToFieldRevisions(Asset asset, NextRevision nextRevision)
    {
    	List<Field> fields = asset.getFields();
    	List<FieldRevision> fieldRevisions = asset.getFieldRevisions();
    	// Revisions are seeded only for an asset that has fields and no revisions yet; its related
    	// assets are still visited below. For example, 3 fields and no revisions give three
    	// FieldRevisions tagged with nextRevision.
    	if (!isCollectionEmpty(fields) && isCollectionEmpty(fieldRevisions))
    	{				
    		for (Field field : fields)
    		{
    			FieldRevision fieldRevision = new FieldRevision(field, nextRevision);
    			asset.addFieldRevision(fieldRevision, nextRevision);
    		}
    	}
    	
    	for (Relation currentRelation : asset.getRelations())
    	{
    		AssetUtil.copyFieldsToFieldRevisions(currentRelation.getTargetAsset(), nextRevision);
    	}
    }    
    
    public static boolean isCollectionEmpty(Collection<?> anyCollection)
    {
        return CollectionUtils.isEmpty(anyCollection);
    }

    public static void evictAssetTree(Asset asset, Session session)
	{
		// Targets are evicted before the relation that points to them, and the asset itself last,
		// so a whole subtree is detached bottom-up.
		for(Relation targetRelation : asset.getRelations())
		{
			evictAssetTree(targetRelation.getTargetAsset(), session);
			session.evict(targetRelation);
		}
		session.evict(asset);
	}
    
	public static String extractCustomFieldName(String xPath) {
		// Example: "/Fields/CustomFields/CustomField[@name=Genre]/@value" splits into two parts;
		// the second is "Genre]/@value", and cutting at the first ']' gives "Genre". An xPath with
		// no '=' or more than one throws below, and a second part with no ']' makes substring
		// throw.
		String[] parts = xPath.split("=");
		if (parts.length == 2) {
			String cfName = parts[1];
			int ndx = cfName.indexOf(']');
			cfName = cfName.substring(0, ndx);
			return cfName;
		}
		throw new RuntimeException("Fail to extract custom field name from " + xPath);
	}
	
	/**
	 * Remove Custom fields from asset tree, which are no longer valid
	 * @param asset
	 * @param cfs customfields for each type
	 */
       public static void removeInvalidCustomFields(Asset asset, Map<String, List<String>> cfs) {
        if (asset != null) {
        	List<String> validCfNames = cfs.get(asset.getPath());
            // An asset path with no entry in cfs has no valid names, so every named custom field
            // on that asset is removed.
            if (validCfNames == null) {
            	validCfNames = new ArrayList<String>();
            }
            ArrayList<Field> invalidCustomFields = new ArrayList<Field>();
            for (Field f : asset.getFields()) {
                String xPath = f.getTtvXPath();
                if (xPath.contains("CustomField[@name=")) {
                	String cfName = extractCustomFieldName(xPath);
					// A custom field whose extracted name is empty is kept.
					if (!cfName.isEmpty() && !validCfNames.contains(cfName)) {
						invalidCustomFields.add(f);
					}
                }
            }
            if (!invalidCustomFields.isEmpty()) {
            	logger.info(" Removing Custom fields("+asset.getPath() + "):" + invalidCustomFields.toString());
                asset.getFields().removeAll(invalidCustomFields);
            }
            for (Relation r : asset.getRelations()) {
            	removeInvalidCustomFields(r.getTargetAsset(), cfs);
            }
        }
    }
	
}

package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class performs validation checks on Assets. It validates that there is
 * only one asset with the same specification key in an asset tree.
 * 
 *  
 */
class AssetValidator
{
   private SpecHandlerBase parentHandler;

   public AssetValidator(SpecHandlerBase specificationHandler)
   {
      parentHandler = specificationHandler;
   }

   /**
    * Validates the asset tree for multiple assets with the same specification
    * key.
    * 
    * @param rootAsset the root asset
    */
   public void validate(Asset rootAsset) throws MetadataException
   {
      // Only handlers whose TTV key paths are distinct and do not use the asset id are returned.
      // The set is built once in ValidatorHelper.
      Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
      for (ISpecHandler handler : handlers)
      {
         validateAssetInTree(rootAsset, handler);
      }
   }

   /**
    * Validates the asset tree for multiple assets with the same specification
    * key of the current specification handler.
    * 
    * @param rootAsset the root asset
    */
   public void validateWithCurrentSpecification(Asset rootAsset)
         throws MetadataException
   {
      validateAssetInTree(rootAsset, parentHandler);
   }

   /**
    * Performs the check to see whether there is only one asset in the asset
    * tree for a specific specification. In case of duplicate asset a exception
    * will be thrown.
    * 
    * @param rootAsset the top of the asset tree
    * @throws MetadataException
    */
   private void validateAssetInTree(Asset rootAsset, ISpecHandler hander)
         throws MetadataException
   {
      // A new key list for each handler, so keys from different specs are never compared with each
      // other.
      List<Asset> assets = getAssetsInTree(rootAsset);

      Collection<SearchCriteria> assetKeys = new ArrayList<SearchCriteria>();

      for (Asset currentAsset : assets)
      {
         validateAssetInTree(currentAsset, hander, assetKeys);
      }
   }

   /**
    * Collects the assets in the asset tree
    * 
    * @param asset the parent asset
    * @return list of asset in the asset tree
    */
   private List<Asset> getAssetsInTree(Asset asset)
   {
      List<Asset> assets = new ArrayList<Asset>();
      getAssetsInTree(asset, assets);

      return assets;
   }

   /**
    * Walks the relations hierarchy and retrieves a list of assets. Any asset
    * already in the list will not be added to the list. This method can handle
    * circular relations.
    * 
    * @param asset the parent asset
    * @param assets the list of assets found thus far
    */
   private void getAssetsInTree(Asset asset, List<Asset> assets)
   {
      // Breadth-first walk that uses the list itself as the queue. currentIndex marks the next
      // asset to expand. An asset that is already listed is never added again, so cycles end.
      // contains() uses equals(), which makes the walk quadratic in the tree size.
      assets.add(asset);

      int currentIndex = 0;

      while (currentIndex < assets.size())
      {
         Asset currentAsset = assets.get(currentIndex++);

         // Assets with no relations (null) are leaves.
         if (currentAsset.getRelations() == null)
            continue;

         for (Relation relation : currentAsset.getRelations())
         {
            Asset target = relation.getTargetAsset();
            if (!assets.contains(target))
               assets.add(target);
         }
      }
   }

   /**
    * Validates the asset tree for multiple assets with the same specification
    * key.
    * 
    * @param asset the asset to add to the asset tree
    * @param assetKeys the list of known unique asset keys
    * @throws MetadataException if a second asset is found with the same key
    */
   private void validateAssetInTree(Asset asset,
                                    ISpecHandler hander,
                                    Collection<SearchCriteria> assetKeys)
         throws MetadataException
   {
      SearchCriteria assetKey = getAssetSpecificationKey(asset, hander);

      // Assets without a usable key are skipped instead of rejected, so any number of them may
      // share a tree.
      if (assetKey == null || assetKey.isEmptyCriteria())
      {
         return;
      }

      // Linear scan with hasSameCriteria(). Two keys that are equal as objects still need to match
      // through that method to count as duplicates.
      if (hasAssetKey(assetKeys, assetKey))
      {
         String specificationName = hander.getSpecName();
         String msg = "Found multiple assets in asset tree with key "
               + assetKey.toString() + " for specification " + specificationName
               + ".";

         throw new MetadataException(msg);
      }
      else
      {   
         assetKeys.add(assetKey);
      }  
   }

   /**
    * Builds the specification key of the asset from its identifier values.
    * 
    * @param asset the asset to search
    * @param handler the specification handler providing the identifier
    * @return the key criteria, or null if the identifier is invalid or uses the
    *         asset id
    */
   private SearchCriteria getAssetSpecificationKey(Asset asset,
                                                   ISpecHandler handler)
   {
      // The identifier is expected never to be null; see ISpecHandler.extractId.
      IIdentifier identifier = handler.extractId(asset);

      if (!identifier.isValidIdentifier())
      {
         return null;
      }

      Map<String, String> idPaths = identifier.getTTVPaths();
      Map<String, String> identifiers = identifier.getSpecIdentifiers();
      SearchCriteria criteria = new SearchCriteria();

      for (String specificationIDXPath : idPaths.keySet())
      {
         String ttvIDXPath = idPaths.get(specificationIDXPath);
         String value = identifiers.get(specificationIDXPath);

         // A key that includes the asset id is a persistence id, not a spec key. The whole key is
         // dropped, even if other paths have already been added to the criteria.
         if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath))
         {
            return null;
         }

         // An empty value becomes null, so an empty identifier and a missing one form the same
         // key.
         if (value != null && value.equals(""))
            value = null;

         criteria.put(ttvIDXPath, value);
      }

      return criteria;
   }

   /**
    * Checks to see whether an asset key exists in the list of asset keys
    * 
    * @param assetKeys the list of asset keys
    * @param assetKey the asset key
    * @return true if the asset key is found
    */
   private boolean hasAssetKey(Collection<SearchCriteria> assetKeys,
                               SearchCriteria assetKey)
   {
      for (SearchCriteria currentAssetKey : assetKeys)
      {
         if (assetKey.hasSameCriteria(currentAssetKey))
            return true;
      }

      return false;
   }

   /**
    * Returns the specification handlers.
    * 
    * @return the specification handlers.
    */
   private Collection<ISpecHandler> getSpecificationHandlersForValidation()
   {
      ValidatorHelper helper = ValidatorHelper.getInstance();

      return helper.getSpecificationHandlersForValidation();
   }
}

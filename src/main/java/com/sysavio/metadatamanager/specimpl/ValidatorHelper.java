package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains helper methods to build the asset unique key. A specification handler
 * must have at least one unique key for each of the assets.
 * 
 */
public class ValidatorHelper
{
   /**
    * The handler set is computed once, the first time getInstance() is called. Handlers registered
    * in SpecHandlerFactory afterwards are never added.
    */
   private static ValidatorHelper instance = null;

   private Set<ISpecHandler> specHandlersForValidation;

   private ValidatorHelper()
   {
      specHandlersForValidation = new LinkedHashSet<ISpecHandler>();

      setSpecificationHandlersForValidation();
   }

   public static synchronized ValidatorHelper getInstance()
   {
      if (instance == null)
      {
         instance = new ValidatorHelper();
      }
      return instance;
   }

   /**
    * Finds the specification handlers which has distinct identifiers that define the unique asset.
    * It Searches for all specification handlers that have distinct 
    * TTVIdentifiers and those bound to the specHandlersForValidation.
    * NOTE: The assumption here is that, if you have two spec handlers with exactly same TTV Xpaths 
    * for your identification, they will be used the same. Though the merge keys may 
    * not be exactly same, we must be careful when adding new spec handlers 
    * with different merge keys.
    *
    * @return the list of specification handler.
    */
   private Collection<ISpecHandler> setSpecificationHandlersForValidation()
   {

      Map<String, ISpecHandler> specHandlerMap = SpecHandlerFactory.getHandlers();

      if (specHandlerMap != null)
      {
         Collection<Set<String>> allTTVIdentifiers = new HashSet<Set<String>>();

         for (ISpecHandler handler : specHandlerMap.values())
         {
            // The TTV spec itself is excluded from validation. getSpecName() must not be null
            // here.
            if (handler.getSpecName().equals("TTV")) {
               continue;
            }
            Set<String> ttvIdentifier = getTTVIdentifiers(handler);
            // Handlers are deduplicated by their set of TTV key paths; the first handler in map
            // iteration order wins. Handlers whose key uses the asset id (null) or that have no
            // key paths are left out.
            if (ttvIdentifier != null && !ttvIdentifier.isEmpty()
                  && (!allTTVIdentifiers.contains(ttvIdentifier)))
            {
               allTTVIdentifiers.add(ttvIdentifier);
               specHandlersForValidation.add(handler);
            }
         }
      }

      return specHandlersForValidation;
   }

   /**
    * Gets the TTV identifiers which has distinct set of Xpaths 
    * Searches for all spec Xpaths that have distinct TTV Xpath's
    * @param handler
    * 
    * @return TTV identifiers's set, where null for spec with:
    *         a. Single persistence key that is AssetId 
    *         b. any TTV Identifier that is AssetId
    * 
    */
   private Set<String> getTTVIdentifiers(ISpecHandler handler)
   {

      Set<String> ttvXPaths = new HashSet<String>();
      
      Map<String, String> identifiers = handler.getIdentifier().getTTVPaths();

      boolean hasPersistenceKey = false;
      for (String ttvPath : identifiers.values())
      {
         // Any asset-id path makes the whole key unusable. The method returns null, not a partial
         // set.
         if (AssetSearchKey.ASSET_ID.toString().equals(ttvPath))
         {
            hasPersistenceKey = true;
            break;
         }
         ttvXPaths.add(ttvPath);
      }

      if(hasPersistenceKey)
      {
         ttvXPaths = null;
      }

      return ttvXPaths;
   }

   /**
    * Returns the spec handler for validation.
    * 
    * @return the specHandlersForValidation
    */
   public Collection<ISpecHandler> getSpecificationHandlersForValidation()
   {
      return specHandlersForValidation;
   }

   /**
    * Method to verify if the values used to identify a unique asset 
    * (ex: ECMF assetID, MediaAdi assetID) has changed  between the 
    * incoming asset being saved and the existing persisted asset.
    * 
    *    
    * @param newAsset
    * @param mergedAsset
    */
   public void setSpecKeyValueHasChanged(Asset newAsset, Asset mergedAsset)
   {

      Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
      Set<ISpecHandler> assetSpecHandlersForValidation = new LinkedHashSet<ISpecHandler>();
      for (ISpecHandler handler : handlers)
      {
         // Never null here: every handler in this set got a non-null path set when the set was
         // built.
         Set<String> ttvIdentifiers = getTTVIdentifiers(handler);
         

         boolean specKeyHasChanged = false;
         //Iterate through the TTV Xpaths that identify a unique asset based on the spec and verify they are the same.
         for(String xpath: ttvIdentifiers){
             Field oFld = mergedAsset.getFirstField(xpath);
             Field nFld = newAsset.getFirstField(xpath);
             // A field that is missing on both assets counts as unchanged. A field present on only
             // one side, or not equal by equals(), counts as changed.
             if( oFld == null && nFld == null || (oFld != null && nFld != null && oFld.equals(nFld)) )
            {
               continue;
            }
             specKeyHasChanged = true;
         }
         if(specKeyHasChanged)
         {
            assetSpecHandlersForValidation.add(handler);
         }
      }
      
      // Records which handlers' keys changed on the merged asset. The flag is true exactly when
      // that set is not empty.
      mergedAsset.setSpecHandlersForValidation(assetSpecHandlersForValidation);
      
      if(!assetSpecHandlersForValidation.isEmpty())
      {
         mergedAsset.setSpecKeyValuesHasChanged(true);
      }
      else
      {
         mergedAsset.setSpecKeyValuesHasChanged(false);
      }
   }
}

/*
 * Resolves an identifier to a single stored asset. Both lookups pair each spec identifier value
 * with the TTV path mapped to the same key and run that criteria through the injected search
 * service. Each fails with SearchException unless exactly one match comes back. getAsset binds the
 * matching document into assets, while getAssetTTVId only fetches the document id. Subclasses
 * supply the identifier and path maps.
 */
package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public abstract class IdentifierBase implements IIdentifier, Serializable
{
   private static final Logger logger = Logger.getLogger(IIdentifier.class);

   private static final long serialVersionUID = 2127389786395783352L;
   /**
    * Both lookups use this field, so it must be set through setSearchService before either of them
    * runs.
    */
   private AssetSearchService searchService;

   private URL mappingResourceUrl;

   public URL getMappingResourceUrl()
   {
      return mappingResourceUrl;
   }

   public void setMappingResourceUrl(URL mappingResourceUrl)
   {
      this.mappingResourceUrl = mappingResourceUrl;
   }

   @Transactional
   public Asset getAsset() throws SearchException
   {
      logger.debug("In Identfier.getAsset()");

      SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(),
            getTTVPaths());

      List<Document> docs = searchService.search(criteriaMap);

      if (docs.isEmpty())
      {
         throw new SearchException("No document found with id: " + criteriaMap.toString());
      }
      // Zero matches and several matches both throw, so callers only get an asset for a key that
      // is unique in the store.
      if(docs.size() > 1)
      {
         throw new SearchException("Multiple documents found with id: " 
                                   + criteriaMap.toString());
      }

      List<Asset> rootAssets = new ECMFBinder().bind(docs.get(0));

      // Only the first root asset bound from the single matching document is returned.
      return rootAssets.get(0);
   }

   @Transactional
   public TTVId getAssetTTVId() throws SearchException
   {
      logger.debug("In Identfier.getAssetTTVId()");

      SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(),
            getTTVPaths());

      Collection<Long> assetIDs = searchService.searchForDocId(criteriaMap);

      if (assetIDs.isEmpty())
      {
         throw new SearchException("No asset found with id: " + criteriaMap.toString());
      }
      if(assetIDs.size() > 1)
      {
         throw new SearchException("Multiple assets found with id: " 
                                   + criteriaMap.toString());
      }

      return new TTVId(assetIDs.iterator().next().longValue());
   }

   protected ExpList buildSearchFields(SearchCriteria criteriaMap)
   {
      return new SearchFieldBuilder().getAssetSearchFields(criteriaMap,true);
   }

   /**
    * Keys that appear only in idFields are dropped. For example, idFields {a=1, b=2} with
    * ttvXpaths {a=/x} yields the criteria {/x=1}; b has no TTV path and plays no part in the
    * search.
    */
   protected SearchCriteria buildSearchCriteriaMap(
         Map<String, String> idFields,
         Map<String, String> ttvXpaths)
   {
      SearchCriteria criteria = new SearchCriteria();
      Iterator<Map.Entry<String,String>> iter=idFields.entrySet().iterator();
      while(iter.hasNext())
      {
         Map.Entry<String,String> entry=iter.next();
         if(ttvXpaths.containsKey(entry.getKey()))
         {
            criteria.put(ttvXpaths.get(entry.getKey()), entry.getValue());
         }
      }
      return criteria;
   }

   @Override
   public String toString()
   {
      // Lists the identifiers in the map's iteration order. For example, {id=5, type=film} gives
      // "id[5], type[film]", and an empty map gives an empty string.
      StringBuilder sb=new StringBuilder();
      Map<String,String> ids=getSpecIdentifiers();

      Iterator<Map.Entry<String,String>> iter=ids.entrySet().iterator();

      while(iter.hasNext())
      {
         // The separator goes before every entry except the first, so the text never ends with a
         // comma.
         if(sb.length()>0)
            sb.append(", ");

         Map.Entry<String,String> entry=iter.next();
         sb.append(entry.getKey());
         sb.append("[");
         sb.append(entry.getValue());
         sb.append("]");
      }

      return sb.toString();
   }

   public AssetSearchService getSearchService()
   {
      return searchService;
   }

   public void setSearchService(AssetSearchService searchService)
   {
      this.searchService = searchService;
   }
}

/*
 * Declares how an asset is named by spec identifier values paired with TTV paths, and how that
 * name is resolved to the stored asset or its TTV id.
 */
package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Map;

public interface IIdentifier
{
   public Asset getAsset() throws SearchException;
   public TTVId getAssetTTVId() throws SearchException;
   public Map<String, String> getSpecIdentifiers();
   public void setSpecIdentifiers(Map<String, String> specIdentifiers);
   public Map<String, String> getTTVPaths();
   boolean isValidIdentifier();
}

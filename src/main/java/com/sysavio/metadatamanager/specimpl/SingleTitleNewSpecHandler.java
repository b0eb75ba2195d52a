package com.sysavio.metadatamanager.specimpl;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Single title handler that converts an asset to a spec document by binding it
 * to a base document and translating that with the supplied translator.
 */
public abstract class SingleTitleNewSpecHandler extends SingleTitleSpecHandler
{
   /**
    * Prints the document to standard output.
    */
   static void printDoc(Document doc)
   {
      // Debug helper: the output goes to standard out, and a serialization error is printed while
      // the partial output is still written.
      StringWriter out = new StringWriter();
      XMLSerializer serializer = new XMLSerializer(out, new OutputFormat(doc, null, true));

      try
      {
         serializer.serialize(doc);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      
      System.out.println(out.toString());
   }

   public Document convertAssetToXMLDocument(Asset asset) throws TranslationException
   {
      // The binder takes a list, so the single asset is wrapped in one.
      List<Asset> assetList = new ArrayList<Asset>();
      assetList.add(asset);

      // create the base document
      Document assetDoc = new ECMFBinder().bind(assetList);

      // Now translate to spec using the supplied translator
      return getFromTTV().translate(kludge(assetDoc));
   }

}

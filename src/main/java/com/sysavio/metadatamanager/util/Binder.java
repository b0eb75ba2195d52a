/*
 * Converts asset trees to and from an XML document whose root is tns:TTVSpec. The root's children
 * are flat tns:Group or tns:Item elements, each holding a tns:Fields block with a tns:TTVId, plus
 * tns:Relation elements that name their targets only by id. Writing walks each asset and its
 * relation targets depth-first, builds each element in a scratch document, imports it under the
 * root and skips ids already written. Reading creates one asset per element, attaches as children
 * the targets whose ids appear in the document, and returns only the assets no relation points to.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.factoryImpl.RelationFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Binder
{
	private static final String TTVSPEC = "tns:TTVSpec";
	private static final String GROUP = "tns:Group";
	private static final String FIELDS = "tns:Fields";
	private static final String TTVID = "tns:TTVId";
	private static final String ID = "tns:Id";
	private static final String RELATION = "tns:Relation";
	private static final String TARGET = "tns:Target";
	private static final String ITEM = "tns:Item";
	private static final String TYPE = "type";
	private static final String XMLNS_TNS_NAME = "xmlns:tns";
	private static final String XMLNS_TNS_VALUE = "http://www.sysavio.com/TTVSchema";
	private static final String XMLNS_XSI_NAME = "xmlns:xsi";
	private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
	private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.sysavio.com/TTVSchema TTVSpec.xsd";
	/**
	 * Overwritten with a freshly borrowed DocumentBuilder each time a document is needed.
	 */
	private DocumentBuilder builder;
	
	public Document bind(Asset asset)
	{		
		List<Asset> assets = new ArrayList<Asset>();
		assets.add(asset);
		return bind(assets);
	}
	
	public Document bind(List<Asset> assets)
	{
		if (assets == null)
			return null;
		// Shared across the whole list so an asset reached twice, from two roots or two relations,
		// is written once; the later occurrence becomes a null element that is skipped below.
		Set<TTVId> assetIds = new HashSet<TTVId>();
		List<Element> elements = new ArrayList<Element>();
		for (Asset asset : assets)
		{
			elements.add(assetRoller(assetIds, asset));
			// Output order is pre-order: each asset comes before its related assets.
			elements.addAll(relationshipRoller(assetIds, asset.getRelations()));
		}
		
	    Document doc = null;
	    try
	    {
	    	this.builder = XmlUtil.borrowDocumentBuilder();
	    	doc = builder.newDocument();
	    }
	    catch (Exception ex)
	    {
	    	throw new RuntimeException(ex);
	    }
		// The root carries the TTVSchema namespace both as default and as the tns prefix, declares
		// xsi, and sets the schemaLocation.
		Element root = doc.createElementNS(XMLNS_TNS_VALUE, TTVSPEC);
		root.setAttribute("xmlns", XMLNS_TNS_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
		root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
		doc.appendChild(root);
		
		for (Element element : elements)
		{
			if (element == null)
				continue; 
			// Each element was created in its own document by assetRoller, so it must be imported
			// as a deep copy before it can be appended here.
			Node elementCopy = doc.importNode(element, true);
			root.appendChild(elementCopy);
		}		
		return doc;
	}
	
	public List<Asset> bind(Document doc)
	{
		// Maps document ids to parsed assets for the linking pass after every element has been
		// read.
		Map<Long, Asset> assetMap = new HashMap<Long, Asset>();
		List<Asset> assetList = new ArrayList<Asset>();
		List<Relation> docRelations = new ArrayList<Relation>();
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element)node;
			Asset asset;
			if (element.getNodeName().equals(GROUP))
			{
				asset = new Group();
				((Group)asset).setType(element.getAttribute(TYPE));
			}
			else
			// Could be Group or item, call it item but will differentiate 
			// later based on asset type
			{
				// Other element names are sorted by type: MOVIE or PREVIEW, in any case, become
				// Groups, matching the 1.2 writing of those groups as tns:Item; every other type
				// becomes an Item.
				String assetType = element.getAttribute(TYPE);
				
				if (assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) || assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name())){
					asset = new Group();
					((Group)asset).setType(assetType);										
				}
				else
				{
					asset = new Item();
					((Item)asset).setType(assetType);
				}
			}	
			Document fieldDoc = null;
			try
			{				
			    this.builder = XmlUtil.borrowDocumentBuilder();
			    fieldDoc = builder.newDocument();
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
			
			// Each lookup takes the first matching direct child; an element lacking tns:Fields,
			// tns:TTVId or tns:Id makes get(0) throw IndexOutOfBoundsException.
			Element fields = getNamedChildren(element, FIELDS).get(0);
			Element fieldsCopy = (Element)fieldDoc.importNode(fields, true);
			Element ttvIdField = getNamedChildren(fieldsCopy, TTVID).get(0);
			Element idField = getNamedChildren(ttvIdField, ID).get(0);
			long assetId = Long.parseLong(idField.getTextContent());
			asset.setTTVId(new TTVId(assetId));
			// The TTVId is removed from the copied Fields so FieldBinder sees only ordinary field
			// elements; the source element is left untouched.
			fieldsCopy.removeChild(ttvIdField);
			asset.setRelations(new ArrayList<Relation>());
			List<Relation> relations = asset.getRelations();
			for (Element relationElement : getNamedChildren(element, RELATION))
			{
				String type = relationElement.getAttribute(TYPE);
				Element targetElement = getNamedChildren(relationElement, TARGET).get(0);
				Element idElement = getNamedChildren(targetElement, ID).get(0);
				String id = idElement.getTextContent();
				Relation relation = RelationFactory.getInstance(type);
				relation.setOwnerAsset(asset);
				// The target is a placeholder Item carrying only the id; the linking pass below
				// attaches the real asset when that id appears in the document.
				relation.setTargetAsset(new Item(Long.parseLong(id)));
				relations.add(relation);
				docRelations.add(relation);
			}
			fieldDoc.appendChild(fieldsCopy);
			asset.setFields(new FieldBinder().extractXPaths(fieldDoc));
			// A second element with the same id replaces the first in the map.
			assetMap.put(asset.getTTVId().getId(), asset);
			assetList.add(asset);
		}
		for (Relation relation : docRelations)
		{
            // Example: if element 5 has a relation to 7 and 7 is in the document, 7 becomes a
            // child of 5, the placeholder relation is dropped from 5 and 7 leaves the returned
            // list, so only 5 is returned. A target id not in the document keeps its placeholder
            // relation.
            Asset asset = assetMap.get(relation.getTargetAsset().getTTVId().getId());
            if (asset != null)
            {            	
                Asset ownerAsset = relation.getOwnerAsset();
                ownerAsset.addChild(asset);                
                relation.setOwnerAsset(null);
                ownerAsset.getRelations().remove(relation);                
                assetList.remove(asset);
            }
		}
		docRelations.clear();
		
		// Negative ids are zeroed only after linking, because linking looks assets up by their
		// document ids.
		for (Asset asset : assetList)
        {
            zeroOutTTVId(asset);     
        }
        
		return (assetList);
	}
	/**
	 * TTVIds which are negative should be zeroed out. 
	 * @param asset
	 */
	private void zeroOutTTVId(Asset asset) {
        // Applied to each asset and, through its relations, to every asset beneath it; ids of zero
        // or more are kept.
        if (asset.getTTVId().getId() < 0) {
            asset.setTTVId(new TTVId(0L));
        }
        for (Relation r : asset.getRelations()) {   	            
            zeroOutTTVId(r.getTargetAsset());
        }
    }
    
    private List<Element> getNamedChildren(Element element, String name)
    {
    	List<Element> result = new ArrayList<Element>();
    	NodeList children = element.getChildNodes();
    	for (int i = 0; i < children.getLength(); i++)
    	{
    		Node elementChild = children.item(i);
    		// Compares the full node name, including the "tns:" prefix, and looks at direct
    		// children only, so an element written with another prefix is not found.
    		if (elementChild != null && elementChild.getNodeName().equals(name))
				result.add((Element)elementChild);
    	}
    	return result;
    }
    
    
    private List<Element> relationshipRoller(Set<TTVId> ids, List<Relation> relationships)
    {
		List<Element> elements = new ArrayList<Element>();
    	for (Relation relation : relationships)
    	{
    		Asset asset = relation.getTargetAsset();
    		elements.add(assetRoller(ids, asset));
    		elements.addAll(relationshipRoller(ids, asset.getRelations()));
    	}
    	return elements;
    }
    
    private Element assetRoller(Set<TTVId> ids, Asset asset)
    {
		// The id is recorded before the type check, so an asset that is neither Group nor Item
		// still blocks later assets with the same id; null is returned both for repeats and for
		// other types.
		if (ids.contains(asset.getTTVId()))
			return null;
		ids.add(asset.getTTVId());
	    Document doc = null;
	    try
	    {
	    	this.builder = XmlUtil.borrowDocumentBuilder();
	    	doc = builder.newDocument();
	    }
	    catch (Exception ex)
	    {
	    	throw new RuntimeException(ex);
	    }
	    Element element;
		
	    // Version "1.2" writes MOVIE and PREVIEW groups as tns:Item elements that keep their type
	    // attribute; any other version always uses tns:Group for groups.
	    String ttvBinderVersion = CompatibilityInfo.getInstance().getTtvBinderVersion();
	    
		if (asset instanceof Group)
		{
		    String assetType = ((Group)asset).getType();
		    if (ttvBinderVersion.equals("1.2"))
			{
				if (assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) || assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name())){
									
					element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
				}
				else
					element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
			}
		    else
		    	element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
		
		element.setAttribute(TYPE, ((Group)asset).getType());
		}
		else if (asset instanceof Item)
		{
			element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
			element.setAttribute(TYPE, ((Item)asset).getType());
		}
		else
			return null;
		// FieldBinder renders the fields as a document of their own; only the element children of
		// its root are copied, skipping text nodes such as whitespace.
		NodeList sourceFieldNodes = new FieldBinder().buildXml(asset.getFields()).getDocumentElement().getChildNodes();
		Element movedFields = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
		
		for (int i = 0; i < sourceFieldNodes.getLength(); i++)
		{
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element)			
			{				
				movedFields.appendChild(doc.importNode(item, true));

			}
		}
		// The TTVId goes last inside tns:Fields, which is where bind(Document) looks for it and
		// removes it again.
		Element ttvIdEle = doc.createElementNS(XMLNS_TNS_VALUE, TTVID);
		Element idEle = doc.createElementNS(XMLNS_TNS_VALUE, ID);
		
		idEle.setTextContent(""+ asset.getTTVId().getId());
		ttvIdEle.appendChild(idEle);
		movedFields.appendChild(ttvIdEle);
		element.appendChild(movedFields);
		for (Relation relation : asset.getRelations())
		{
			Element relationElement = doc.createElementNS(XMLNS_TNS_VALUE, RELATION);
			// Each relation records only its type and the target's id; the target's full element
			// is produced separately by relationshipRoller.
			relationElement.setAttribute(TYPE, RelationFactory.getType(relation));
			Element targetElement = doc.createElementNS(XMLNS_TNS_VALUE, TARGET);
			Element idElement = doc.createElementNS(XMLNS_TNS_VALUE, ID);
			idElement.setTextContent(""+relation.getTargetAsset().getTTVId().getId());
			targetElement.appendChild(idElement);
			relationElement.appendChild(targetElement);
			element.appendChild(relationElement);
		}
		return element;
    }
}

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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Binder {
	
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
	private static final String XMLNS_TNS_VALUE = "http://www.vendor.example/MetadataSchema";
	private static final String XMLNS_XSI_NAME = "xmlns:xsi";
	private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2000/XMLSchema-instance";
	private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
	private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.vendor.example/MetadataSchema TTVSpec.xsd";
	
	private DocumentBuilder builder;
	
	public Binder(){
		try {
			builder = XmlUtil.createDocumentBuilder();
		} catch (ParserConfigurationException e) {
			builder = null;
		}
	}
	
	
	
	
	/**
	 * This method converts an asset and its descendants into an XML Doc
	 */
	public Document bind(Asset asset){
		List<Asset> assets = new ArrayList<Asset>();
		assets.add(asset);
		return bind(assets);
	}
	
	
	
	/**
	 * Converts an asset and its descendants, along with any additional assets that are requested to an XML Doc.
	 * The file assets and item assets do not get nested into the group assets.
	 * @param assets
	 * @return
	 */
	public Document bind(List<Asset> assets){
		// A null list yields a null document, not an empty one.
		if(assets == null){
			return null;	
		}
		
		// Shared across all roots, so an asset reached from several roots or relations is written
		// only once.
		Set<TTVId> assetIds = new HashSet<TTVId>();
		List<Element> elements = new ArrayList<Element>();
		// The tree is flattened: each root and every asset reachable through its relations become
		// sibling elements under the root, linked only by the ids in their Relation elements.
		for(Asset asset : assets)
		{
			elements.add(assetRoller(assetIds, asset));
			elements.addAll(relationshipRoller(assetIds, asset.getRelations()));
		}
	  
		
		Document doc = builder.newDocument();
		Element root = doc.createElementNS(XMLNS_TNS_VALUE, TTVSPEC);
		
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
		root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
		doc.appendChild(root);
		
		// Null entries come from assets already written out or from assets that are neither Group
		// nor Item.
		for(Element element : elements){
			if(element == null){
				continue;
			}
			// Each element was built in its own scratch document, so it has to be imported before
			// it can be attached here.
			Node elementCopy = doc.importNode(element, true);
			root.appendChild(elementCopy);	
		}
		return doc;
	}
	
	
	
	/**
	 * Converts an Xml document into an asset tree list.  Relations with a source asset 
	 * and a target asset that are both present in this document will be collapsed into a 
	 * single asset tree.
	 *
	 * @param doc
	 * @return
	 */
		public List<Asset> bind(Document doc) {
			
			Map<Long, Asset> assetMap = new HashMap<Long, Asset>();
			List<Asset> assetList = new ArrayList<Asset>();
			/*
			 * We use this list later to tie related assets together into an asset tree, since the
			 * XSD may not specify assets in a consecutive order: (i.e. Parent1, Child1.1, Child1.2, Parent2, Child2.1, etc...)
			 */
			List<Relation> docRelations = new ArrayList<Relation>();
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++){
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element) node;
					Asset asset = null;
					// Any element that is not a Group, including one with another name, is read as
					// an Item.
					if(element.getNodeName().equals(GROUP)){
						asset = new Group();
						((Group)asset).setType(element.getAttribute(TYPE));
					}
					else{
						asset = new Item();
						((Item)asset).setType(element.getAttribute(TYPE));
					}
					Document fieldDoc = builder.newDocument();
					/*
					 * Passes in the field elements and their decendents to a field binder to convert them into a list of fields
					 */
					Element fields = getNamedChildren(element, FIELDS).get(0);
					Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
					/*
					 * Extracts the id value from the TTVId element in our document. This will either be a positive number referencing
					 * an already existing asset in the database, or a negative number, that only has meaning within the context of
					 * the current XML document.
					 */
					Element ttvIdField = getNamedChildren(fieldsCopy, TTVID).get(0);
					Element idField = getNamedChildren(ttvIdField, ID).get(0);
					long assetId = Long.parseLong(idField.getTextContent());
					asset.setTTVId(new TTVId(assetId)); 
					// The id is removed from the copied fields so it is not extracted as an
					// ordinary field below.
					fieldsCopy.removeChild(ttvIdField);
					/* 
					 * Add any relations
					 */
					asset.setRelations(new ArrayList<Relation>());
					List<Relation> relations = asset.getRelations();
					
					// Names are matched with their prefix, so a document must use the tns prefix
					// for Relation, Target and Id to be found.
					for(Element relationElement : getNamedChildren(element, RELATION)){
						String type = relationElement.getAttribute(TYPE);
						Element targetElement = getNamedChildren(relationElement, TARGET).get(0);
						Element idElement = getNamedChildren(targetElement, ID).get(0);
						String id = idElement.getTextContent();
						Relation relation = RelationFactory.getInstance(type);
						relation.setOwnerAsset(asset);
						/*
						 * Placeholder target; it gets replaced by the link logic below when the target is in this document.
						 */
						relation.setTargetAsset(new Item(Long.parseLong(id)));
						relations.add(relation);
						docRelations.add(relation);
					}
					/*
					 * Now that we've stripped out everything but the fields, rebuild the doc
					 */
					fieldDoc.appendChild(fieldsCopy);
					/*
					 * Get the XPaths for the fields
					 */
					asset.setFields(new FieldBinder().extractXPaths(fieldDoc));
					/*
					 * Map the unique assets together, for easy linking later
					 */
					assetMap.put(asset.getTTVId().getId(), asset);
					assetList.add(asset);
				}
			}
			/*
			 * Cycle through the related relations, and link up the related assets
			 */
			for ( Relation relation : docRelations ) {
				// The placeholder target carries only the id from the document, which is enough to
				// look up the real asset.
				Asset asset = assetMap.get(relation.getTargetAsset().getTTVId().getId());
				/*
				 * For dangling targets do nothing
				 */
				if ( asset != null ) {
					Asset ownerAsset = relation.getOwnerAsset();
					// The owner gets the real target through addChild, and the placeholder
					// relation is then taken off the owner.
					ownerAsset.addChild(asset);
					relation.setOwnerAsset(null);
					ownerAsset.getRelations().remove(relation);
					// A linked target is no longer a top-level result; only assets that are
					// nobody's target in this document are returned.
					assetList.remove(asset);
				}
			}
			
			docRelations.clear();
			
			
			// Ids are zeroed only after linking, because linking looks assets up by their
			// document-local ids, negative ones included.
			for(Asset a : assetList){
				zeroOutTTVId(a);
			}
			
			return assetList;
		}
		
		/**
		 * The Assets read in from the document are assigned negative long ids.  This functions zeros out those ids if they 
		 * are in the negative range, recursively throughout the entire tree.
		 * @param a
		 */
		private void zeroOutTTVId(Asset a){
			// Positive ids refer to stored assets and are kept; for example -3 becomes 0 while 42
			// stays 42.
			if(a.getTTVId().getId() < 0){	
				a.setTTVId(new TTVId(0l));
			}
			for(Relation r : a.getRelations()){
				zeroOutTTVId((r.getTargetAsset()));
			}
		}
	/**
	 * Returns a list of all immediate children with the given element name
	 * @param name
	 * @return
	 */
	private List<Element> getNamedChildren(Element element, String name){
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node elementChild = children.item(i);
			if(elementChild == null){
				continue;
			}
			// Compares the full node name including its prefix, so "tns:Fields" does not match a
			// "Fields" element with another prefix or none.
			if(elementChild.getNodeName().equals(name)){
				result.add((Element) elementChild);
			}
		}
		return result;	
	}
	
	
	/**
	 * Recursivly loops through the list of all relationships, written out and unwritten, and builds
	 * elements that describe them.
	 * @param relationships
	 * @return
	 */
	private List<Element> relationshipRoller(Set<TTVId> ids, List<Relation> relationships){
		List<Element> elements = new ArrayList<Element>();
		
		for(Relation relation : relationships){
			Asset asset = relation.getTargetAsset();
			
			elements.add(assetRoller(ids, asset));
			elements.addAll(relationshipRoller(ids, asset.getRelations()));
		}
		
		return elements;
	}
	
	
	/**
	 * Creates an element describing the given asset's id, type, fields, and relations.
	 * Returns null for assets already written out and for assets that are neither Group nor Item.
	 * @param asset
	 * @return
	 */
	
	private Element assetRoller(Set<TTVId> ids, Asset asset){
		// Returning null here is what keeps an asset that is reachable along several paths from
		// being written twice.
		if(ids.contains(asset.getTTVId())){
			return null;
		}
		ids.add(asset.getTTVId());
		Document doc = builder.newDocument();
		Element element = null;
		if ( asset instanceof Group ) {
			element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
			element.setAttributeNS(XMLNS_TNS_VALUE,  TYPE, ((Group)asset).getType());
		}
		else if ( asset instanceof Item ) {
			element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
			element.setAttributeNS(XMLNS_TNS_VALUE,  TYPE, ((Item)asset).getType());
		}
		else{
			return null;
		}
						
		/*
		 * Get all the fields
		 */
		Document sourceDoc = new FieldBinder().buildXml(asset.getFields());
		
		NodeList sourceFieldNodes = sourceDoc.getDocumentElement().getChildNodes();
		
		Element movedFields = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
		
		for(int i = 0; i < sourceFieldNodes.getLength(); i++){
			Node item = sourceFieldNodes.item(i);
			if(item instanceof Element){
				movedFields.appendChild(doc.importNode(item, true));
			}
		}
		
		
		Element ttvIdEle = doc.createElementNS(XMLNS_TNS_VALUE, TTVID);
		Element idEle = doc.createElementNS(XMLNS_TNS_VALUE, ID);
		idEle.setTextContent("" + asset.getTTVId().getId());
		ttvIdEle.appendChild(idEle);
		// The TTVId goes inside Fields, which is where bind(Document) reads it back from.
		movedFields.appendChild(ttvIdEle);
		
		element.appendChild(movedFields);
		/*
		 * Get all the relationships
		 */
		for(Relation relation : asset.getRelations()){
			Element relationElement = doc.createElementNS(XMLNS_TNS_VALUE, RELATION);
			relationElement.setAttributeNS(XMLNS_TNS_VALUE, TYPE, RelationFactory.getType(relation));	
			Element targetElement = doc.createElementNS(XMLNS_TNS_VALUE, TARGET);
			
			Element idElement = doc.createElementNS(XMLNS_TNS_VALUE, ID);
			idElement.setTextContent("" + relation.getTargetAsset().getTTVId().getId());
			targetElement.appendChild(idElement);
			
			relationElement.appendChild(targetElement);
			
			element.appendChild(relationElement);
		}
		
		return element;
	}
	

}

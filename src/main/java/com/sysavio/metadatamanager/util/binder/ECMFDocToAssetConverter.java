/*
 * Turns an ECMF XML DOM document into a list of asset trees, one per top-level package or series
 * element. convert reads the document-level revision attributes into instance fields, builds a
 * Group for each root element and hands each child element to getAsset. getAsset, prepFile,
 * prepLogicalClip and prepChildAssets then build Item, Group and File assets recursively, and each
 * of them calls prepAsset to attach fields, id and revision data. Fields are parsed by
 * ECMFFieldBinder from a standalone copy of the asset's Fields element. Once a root's children are
 * attached, the root gets its flattened descendant fields, its descendant assets and its paths.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Group.GroupType;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Item.ItemType;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECMFDocToAssetConverter {
	/**
	 * Holds the DocumentBuilder most recently borrowed in getFieldsDoc; each call replaces it.
	 */
	private DocumentBuilder builder;
	/**
	 * Starts at 1 and is overwritten only when the root has a non-empty revision attribute, so a
	 * later convert call on a document without that attribute keeps the earlier value; prepAsset
	 * stamps it on every asset.
	 */
	private int revisionNumber = 1;
	/**
	 * -1 means no originalDocumentRevision was read; prepAsset copies it only when its flag is
	 * true and the value is not -1.
	 */
	private int originalRevisionNumber = -1;
	private static final Logger logger = Logger.getLogger(ECMFDocToAssetConverter.class);


	/**
	 * Top level method that takes an ECMF document containing information for one or more packages
	 * <ECMFSpec>
	 *   <package>
	 *   </package>
	 *   <package>
	 *   </package>
	 * </ECMFSpec>
	 *
	 * This converts this into the appropriate list of package assets from the e-tables model
	 */
	public List<Asset> convert(Document doc) {
		List<Asset> assetList = new ArrayList<Asset>();
		// DOM getAttribute returns an empty string for a missing attribute, hence the check; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException and aborts the
		// conversion.
		if (!"".equals(doc.getDocumentElement().getAttribute("revision")))
			this.revisionNumber=Integer.valueOf(doc.getDocumentElement().getAttribute("revision"));

        String orgDocVersion = doc.getDocumentElement().getAttribute("originalDocumentRevision");
        if (orgDocVersion != null && !orgDocVersion.isEmpty())
            this.originalRevisionNumber = Integer.valueOf(orgDocVersion);


		//Looping through the package nodes
		NodeList nodeList = doc.getDocumentElement().getChildNodes();


		// Both ids are read once from the root element and applied to every package root in this
		// document.
		String seriesDocId=doc.getDocumentElement().getAttribute("seriesDocumentId");
		String seasonAssetId=doc.getDocumentElement().getAttribute("seasonAssetId");
		// Only element children named package or series, in any letter case, become roots; text,
		// comments and other elements are skipped, so the result may be an empty list.
		for (int i=0;i<nodeList.getLength();i++) {
			Node rootAssetNode = nodeList.item(i);
			if (rootAssetNode.getNodeType() == Node.ELEMENT_NODE) {
				Element rootAssetElement = (Element)rootAssetNode;
                Group rootAsset = null;
				if (rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.PACKAGE.name()) || rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.SERIES.name())) {
					rootAsset = new Group();
					if (rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.PACKAGE.name())){

						rootAsset.setType(GroupType.PACKAGE.name());
						// seasonAssetId is considered only when seriesDocumentId is present as
						// well.
						if(seriesDocId!=null && !seriesDocId.isEmpty()){
							rootAsset.setSeriesDocumentId(Long.valueOf(seriesDocId));
							if(seasonAssetId!=null && !seasonAssetId.isEmpty()){
								rootAsset.setSeasonAssetId(Long.valueOf(seasonAssetId));
							}
						 }
					} else {
						rootAsset.setType(GroupType.SERIES.name());
					}
					// Roots pass true so that the original revision number, if any, is recorded on
					// them.
					prepAsset(rootAsset,rootAssetElement,true);

					for (int j = 0;j< rootAssetNode.getChildNodes().getLength();j++){
						Node packageChild = rootAssetNode.getChildNodes().item(j);
						if (packageChild instanceof Element) {
								// Under a package, ReferencedTitleId elements become ids on the
								// root rather than child assets; under a series they go to
								// getAsset, match no type, return null and are only logged.
								if (rootAsset.getType().equals(GroupType.PACKAGE.name()) && isRefTitleId((Element) packageChild)) {
									addRefTitleId((Element) packageChild, rootAsset);
								} else {
									Asset childAsset = getAsset((Element) packageChild);
									if (childAsset != null) {
										rootAsset.addChild(childAsset);
									} else {
										logger.debug("Could not create asset for child: " + (Element) packageChild);
									}
								}
						}

					}
				    //Set all "descendant" assets and fields
					setAllDescFields(rootAsset);
					// Both descendant setters call getAllAssets(true), so they must run after the
					// child loop has attached everything; paths are then assigned top-down from
					// the root.
					setAllDescAssets(rootAsset);

					//Set all paths
					Asset.setPaths(rootAsset,null);
					assetList.add(rootAsset);
				}
			}
		}
		return assetList;
	}

	//Creates and adds new RefTitleId to the "rootAsest"
	private void addRefTitleId(Element element, Group rootAsset) {
		Element rId = element;
		String value = null;
		// The id is the first child's node value, e.g. <ReferencedTitleId>42</ReferencedTitleId>
		// adds 42L; an empty element has no first child.
		if (rId.getFirstChild() != null){
			value = rId.getFirstChild().getNodeValue();
		}
		if (value != null){
			Long titleId = Long.valueOf(value);
		 rootAsset.addReferencedTitleId(titleId);
	    }
		else if(rootAsset.getReferencedTitleIds()==null){
			rootAsset.setReferencedTitleIds(new ArrayList<Long>());
		}
	}

	//Checks if the element is RefTitleId
	private boolean isRefTitleId(Element element) {
		if(element.getNodeName().equalsIgnoreCase("ReferencedTitleId")){
		 return true;
		}
		return false;
	}

	//Set all descendants from all children recursively
	private void setAllDescAssets(Asset packageAsset) {
		packageAsset.setAllDescendantAssets(packageAsset.getAllAssets(true));
	}


	//Set all descendants fields from all children recursively
	private void setAllDescFields(Asset packageAsset) {
		List<Field> allFields = new ArrayList<Field>();
		// Gathers the fields of every asset returned by getAllAssets(true) into one flat list, in
		// the order that list gives.
		List<Asset> allChildAssets = packageAsset.getAllAssets(true);
		for (Asset childAsset : allChildAssets) {
			allFields.addAll(childAsset.getFields());
		}
		packageAsset.setAllDescendantAssetFields(allFields);
	}

	//Set the asset's values like: fields, id, revision numbers, original asset id
	private Asset prepAsset(Asset asset, Element assetElement, boolean setOriginalRevisionNumber) {
		StringBuilder assetLineage = new StringBuilder();
		getAssetLineage(assetElement, assetLineage);
	
		//Parse out the fields
		Document fieldDoc = getFieldsDoc(assetElement);
		// The binder sees only the copied Fields subtree, so its lookups run against this one
		// element in its own document.
		List<Field> parsableFields = new ECMFFieldBinder().extractXPaths(fieldDoc);

        for(Field f: parsableFields) {
            f.setParentAsset(asset);
        }
        asset.setFields(parsableFields);
		// UnparsableFields is used only when exactly one such direct child exists; zero or several
		// are ignored, and its fields are appended after the parsed ones.
		if (getNamedChildren(assetElement, "UnparsableFields").size()==1){
			Element upFields = getNamedChildren(assetElement, "UnparsableFields").get(0);
			if(upFields != null){
				List<Field> up = new ECMFFieldBinder().getUnParsableFields(upFields);
                for(Field f : up) {
                    asset.addField(f);
                    f.setParentAsset(asset);
                }
			}
		}
		
		//Set the id (if any)
		long id = 0;
		if (!"".equals(assetElement.getAttribute("assetId")))
			id = Long.valueOf(assetElement.getAttribute("assetId"));
		// A missing assetId and an assetId of -1 both end up as TTVId(0); for example assetId="57"
		// gives TTVId(57) and "-1" gives TTVId(0).
		id = (id == -1) ? 0 : id;
		asset.setTTVId(new TTVId(id));
		
		//Save the revision number
		asset.setLatestRevisionNumber(this.revisionNumber);

        String orgAssetId = assetElement.getAttribute("originalAssetId");
        if (orgAssetId != null && !orgAssetId.isEmpty())
            asset.setOriginalAssetID(Long.valueOf(orgAssetId));

        // Files, logical clips and Season posters or box covers pass false, so only roots and the
        // assets built directly in getAsset carry the original revision number.
        if(setOriginalRevisionNumber && this.originalRevisionNumber != -1) {
            asset.setOriginalRevisionNumber(originalRevisionNumber);
        }

		return asset;
	}

	//Use recursion and set "/" separation between elements
	private void getAssetLineage(Element assetElement, StringBuilder assetLineage) {
		if (assetElement == null) { return; }
		// Ancestors are appended before the element's own name, stopping below ECMFSpec, so a File
		// under a Title under a Package yields "Package/Title/File".
		if (assetElement.getParentNode()!=null && !assetElement.getParentNode().getNodeName().equalsIgnoreCase("ECMFSpec")) {
			getAssetLineage((Element) assetElement.getParentNode(), assetLineage);
		}
		if (assetLineage.length() > 0) { assetLineage.append("/"); }
		assetLineage.append(assetElement.getNodeName());
	}

	//Extract fields from "Fields" tagName and creates a new document
	private Document getFieldsDoc(Element assetElement) {
		// Requires at least one direct child named exactly "Fields", otherwise get(0) throws
		// IndexOutOfBoundsException; only the first is used.
		Element fields = (Element) getNamedChildren(assetElement, "Fields").get(0);
		Document fieldDoc = null;
		try {
			//borrow a DocumentBuilder from the Managed pool
			builder = XmlUtil.borrowDocumentBuilder();
			//create an empty xml Document from the builder
			fieldDoc = builder.newDocument();
		} catch (Exception e) {
			// Any failure to borrow a builder or create the document is rethrown unchecked and
			// ends the whole conversion.
			throw new RuntimeException(e);
		}
		// A node cannot be appended to a document that does not own it, so a deep copy is imported
		// into the new document first.
		Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
		fieldDoc.appendChild(fieldsCopy);
		return fieldDoc;
	}

	//Creates the asset matching the element name
	private Asset getAsset(Element assetElement) {
		// Dispatch compares the element name case-insensitively with the enum names; an
		// unrecognised name returns null, which convert logs and skips.
		if (assetElement.getNodeName().equalsIgnoreCase(ItemType.FILE.name())) {
			File fileAsset = new File();
			prepFile(fileAsset,assetElement);
			return fileAsset;
		} else if (assetElement.getNodeName().equalsIgnoreCase(ItemType.TITLE.name())) {
			Item titleAsset = new Item();
			titleAsset.setType(ItemType.TITLE);
			//Prep the Title asset itself and multilevel child assets as well
			prepAsset(titleAsset, assetElement,true);
			// getNamedChildren matches names exactly and case-sensitively, unlike the
			// case-insensitive dispatch above.
			List<Element> fileElements = getNamedChildren(assetElement,AssetType.FILE.toString());
			for (int i=0;i<fileElements.size();i++) {
				File fileAsset = new File();
				prepFile(fileAsset,fileElements.get(i));
				titleAsset.addChild(fileAsset);
			}
			return titleAsset;
		} else if (assetElement.getNodeName().equalsIgnoreCase(GroupType.MOVIE.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(GroupType.PREVIEW.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(GroupType.SEASON.name())) {
			Group groupAsset = new Group();
			// The type is the uppercased element name, e.g. "Movie" becomes "MOVIE".
			groupAsset.setType(assetElement.getNodeName().toUpperCase());
			//Prep the asset itself and multilevel child assets as well
			prepAsset(groupAsset, assetElement,true);
			List<Element> fileElements = getNamedChildren(assetElement,AssetType.FILE.toString());
			for (int i=0;i<fileElements.size();i++) {
				File fileAsset = new File();
				prepFile(fileAsset,fileElements.get(i));
				groupAsset.addChild(fileAsset);
			}
			
			//Logical Clip does not exist in Season: Prep LogicalClipAssets if already not a season
			if (assetElement.getNodeName().equalsIgnoreCase(GroupType.SEASON.name())){

				prepChildAssets(groupAsset,assetElement,AssetType.POSTER);
				prepChildAssets(groupAsset,assetElement,AssetType.BOXCOVER);

			}
			else {
				prepLogicalClip(groupAsset,assetElement);
			}

			return groupAsset;
		} else if (assetElement.getNodeName().equalsIgnoreCase(ItemType.POSTER.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.BOXCOVER.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.TRICK.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.BARKER.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.ENCRYPTED.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.MOVIESEGMENTGROUP.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.PREVIEWSEGMENTGROUP.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.DISPLAY.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.GAME.name()) ||
				assetElement.getNodeName().equalsIgnoreCase(ItemType.AUDIO.name())) {

			Item itemAsset = new Item();
			itemAsset.setType(assetElement.getNodeName().toUpperCase());
			//Prep the asset itself and multilevel child assets as well
			prepAsset(itemAsset, assetElement,true);
			List<Element> fileElements = getNamedChildren(assetElement,AssetType.FILE.toString());
			for (int i=0;i<fileElements.size();i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				itemAsset.addChild(fileAsset);
			}
			return itemAsset;
		}
		return null;
	}

	//Prepare logical clip assets under Movie or Preview
	private void prepLogicalClip(Group groupAsset,Element groupAssetElement) {
			List<Element> lcElements = getNamedChildren(groupAssetElement,AssetType.LOGICALCLIP.toString());
			for (int i=0;i<lcElements.size();i++) {
				Item lcAsset = new Item();
				lcAsset.setType(ItemType.LOGICALCLIP);
				List<Element> lcFileElements = getNamedChildren(lcElements.get(i),AssetType.FILE.toString());
				// getNamedChildren always returns a new list, so the null test never fails; each
				// file of the clip is prepared recursively through prepFile.
				if (lcFileElements!=null && lcFileElements.size() >0){
					for (Element f :lcFileElements){
					File lcFileAsset = new File();
					prepFile(lcFileAsset,f);
					lcAsset.addChild(lcFileAsset);
					}
				}
				prepAsset(lcAsset,lcElements.get(i),false);
				groupAsset.addChild(lcAsset);
			}

	}

	//Prepare child assets of the given type under Season
	private void prepChildAssets(Group groupAsset, Element groupAssetElement, AssetType childAssetType) {
		List<Element> cElements = getNamedChildren(groupAssetElement,childAssetType.toString());
		for (int i=0;i<cElements.size();i++) {
			Item cAsset = new Item();
			// The type comes from the child element's own name, uppercased, e.g. "BoxCover"
			// becomes "BOXCOVER".
			cAsset.setType(cElements.get(i).getNodeName().toUpperCase());
            
			List<Element> cFileElements = getNamedChildren(cElements.get(i),AssetType.FILE.toString());
			if (cFileElements!=null && cFileElements.size() >0){
				for (Element f :cFileElements){
					File lcFileAsset = new File();
					prepFile(lcFileAsset,f);
					cAsset.addChild(lcFileAsset);
				}
			}

			prepAsset(cAsset,cElements.get(i),false);
			groupAsset.addChild(cAsset);

		}
		
	}

	//Prepare file asset
	private void prepFile(File fileAsset, Element fileElement) {
		//Setting filetype if present; nested files have Fields of their own
		List<Element> fieldNodeList = getNamedChildren(fileElement, "Fields");
		// The file type is read only when there is exactly one Fields child; FileType.valueOf
		// throws IllegalArgumentException if the text does not exactly match a constant name.
		if (fieldNodeList.size()==1){
			String fileType = getFileType(fieldNodeList.get(0));
			if (fileType != null)
				fileAsset.setFileType(FileType.valueOf(fileType));
		 
		 }
		prepAsset(fileAsset, fileElement,false);
		List<Element> fileElements = getNamedChildren(fileElement,AssetType.FILE.toString());
		// Nested File elements become child File assets to any depth through this recursion.
		for (Element f : fileElements){
			File childFileAsset = new File();
			prepFile(childFileAsset,f);
			fileAsset.addChild(childFileAsset);
		}
	}

	//Finds out the filetype from the Text element under the Fields element
	private String getFileType(Node item) {
		if (item.getNodeType() != Node.ELEMENT_NODE){
		return "";
	    }
		// getElementsByTagName searches all descendants, not only direct children; exactly one
		// Text element is required, and zero or several give null, so no type is set.
		NodeList matchingFields = ((Element) item).getElementsByTagName("Text");
		if (matchingFields.getLength() == 1) {
			return matchingFields.item(0).getTextContent();
		}  
		return null;
		
	}

	//Gets all direct children named: name (param) of the given Element
	private List<Element> getNamedChildren(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i=0;i<children.getLength();i++) {
			Node elementChild = children.item(i);
			// Only direct children with a case-sensitive exact name match are kept; when none
			// match, the result is an empty list, never null.
			if (elementChild!=null && elementChild .getNodeName().equals(name)) {
				result.add((Element) elementChild);
			}
		}

		return result;
	}

}

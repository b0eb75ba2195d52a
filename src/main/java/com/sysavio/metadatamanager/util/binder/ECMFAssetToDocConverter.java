/*
 * Builds an ECMF XML document from an asset tree. convert sets up a fresh document in the doc
 * field, writes the root element's id and revision attributes, and hands the first asset to
 * assetRoller. assetRoller and its helpers walk the asset's typed children and relations
 * depth-first, creating each element through the shared doc, so they only work after convert has
 * set it. Field lists are serialized by ECMFFieldBinder into separate documents, and the element
 * children of those documents are imported here. Each asset element takes the same shape: any
 * nested children, then File elements, a Fields element and an optional UnparsableFields element.
 */
package com.sysavio.metadatamanager.util.binder;

import static com.sysavio.metadatamanager.util.binder.ECMFBinderConstants.*;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECMFAssetToDocConverter {

	private DocumentBuilder builder;
	/**
	 * Reassigned by every convert call; all element builders below create nodes through doc, so
	 * one instance holds one document at a time.
	 */
	private Document doc;
	private static final Logger logger = Logger.getLogger(ECMFAssetToDocConverter.class);

	/**
	 * Converts the first root asset of the list into an ECMF document.
	 * 
	 * @param assets Asset list to be mapped to an ECMF document
	 * @return ECMF document mapped from the first asset
	 */
	public Document convert(List<Asset> assets) {
		// Any failure borrowing a builder or creating the document is rethrown unchecked.
		try {
			builder = XmlUtil.borrowDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		List<Element> elements = new ArrayList<>();

		if (assets.size() > 1)
			logger.warn(assets.size()
					+ " root assets have been requested to be converted into ECMF doc. Will convert only the first one.");

		// Only index 0 is converted, and an empty list throws IndexOutOfBoundsException here;
		// later the root must be a Group, or the casts below throw ClassCastException.
		Asset asset = assets.get(0);
		elements.add(assetRoller(asset));

		Element root = doc.createElement(ECMF_ROOT);
		root.setAttribute(XSI_NO_NS_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
		root.setAttribute(XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
		root.setAttribute(DOCUMENT_ID, String.valueOf(asset.getId()));
		root.setAttribute(REVISION, String.valueOf(asset.getLatestRevisionNumber()));

		// Optional attributes are written only when non-null, so an asset without them carries
		// just documentId and revision besides the two schema attributes.
		if (asset.getOriginalAssetID() != null)
			root.setAttribute(ORIGINAL_DOC_ID, String.valueOf(asset.getOriginalAssetID()));

		if (asset.getOriginalRevisionNumber() != null)
			root.setAttribute(ORIGINAL_DOC_REVISION, String.valueOf(asset.getOriginalRevisionNumber()));
		
		if (((Group) asset).getSeriesDocumentId() != null)
			root.setAttribute(SERIES_DOC_ID, String.valueOf(((Group) asset).getSeriesDocumentId()));
		
		if (((Group) asset).getSeasonAssetId() != null)
			root.setAttribute(SEASON_ASSET_ID, String.valueOf(((Group) asset).getSeasonAssetId()));


		doc.appendChild(root);

		for (Element element : elements) {
			if (element == null)
				continue;

			// importNode makes a deep copy, and the copy, not the built element, is what lands
			// under the root.
			Node elementCopy = doc.importNode(element, true);
			root.appendChild(elementCopy);
		}

		return doc;
	}

	/**
	 * Returns the asset with the highest id. Ties keep the earliest one, because the comparison is
	 * strict. For ids 3, 7, 7 the first 7 wins; when no id is above zero the first asset wins.
	 */
	private Asset getMostRecentAsset(List<Asset> assetList) {
		Asset mrAsset = null;
		long max = -1;
		for (Asset a : assetList) {
			if (a.getId() > max) {
				max = a.getId();
				mrAsset = a;
			}
		}
		return mrAsset;
	}

	/**
	 * Builds the root's element and fills it in a fixed order: the newest title, movies, previews,
	 * the item types listed below, seasons, then the root's own File elements, Fields,
	 * UnparsableFields and ReferencedTitleId elements; changing the call order changes the XML
	 * child order.
	 */
	private Element assetRoller(Asset rootAsset) {
		Element rootAssetElement = buildAssetElement(rootAsset,true);

		List<Asset> titleAssets = rootAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
		if (titleAssets != null && titleAssets.size() > 0) {
			// Only the title with the highest id is written, e.g. titles with ids 4 and 11 give
			// one Title element for 11.
			Asset titleAsset = getMostRecentAsset(titleAssets);
			Element titleElement = buildAssetElement(titleAsset,true);

			for (Relation r : titleAsset.getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					titleElement.appendChild(fileElement);
				}
			}
			titleElement.appendChild(buildFieldsElement(titleAsset));
			
			Element upElement = buildUnparsableFieldsElement(titleAsset);
			if (upElement != null) {
				titleElement.appendChild(upElement);
			}

			rootAssetElement.appendChild(titleElement);
		}

		addMovieOrPreviewElements(rootAsset, rootAssetElement, Group.GroupType.MOVIE.name());
		addMovieOrPreviewElements(rootAsset, rootAssetElement, Group.GroupType.PREVIEW.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.POSTER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.BOXCOVER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.TRICK.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.ENCRYPTED.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.BARKER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.MOVIESEGMENTGROUP.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.PREVIEWSEGMENTGROUP.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.DISPLAY.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.GAME.name());
		addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.AUDIO.name());
		addSeasonElements(rootAsset, rootAssetElement, Group.GroupType.SEASON.name());

		for (Relation r : rootAsset.getRelations()) {
			if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
				Element fileElement = buildFileElement(r.getTargetAsset());
				rootAssetElement.appendChild(fileElement);
			}
		}

		rootAssetElement.appendChild(buildFieldsElement(rootAsset));
		Element upElement = buildUnparsableFieldsElement(rootAsset);
		if (upElement != null) {
			rootAssetElement.appendChild(upElement);
		}
		
		// A null list writes nothing, an empty list writes one empty ReferencedTitleId element,
		// and ids [5, 9] write two elements with text 5 and 9.
		List<Long> refTitleIds = ((Group) rootAsset).getReferencedTitleIds();
		if (refTitleIds != null) {
			if (refTitleIds.isEmpty()) {			
				Element refIdElement = buildRefTitleIdElement("");
				rootAssetElement.appendChild(refIdElement);
			} else {
				for (Long titleId : refTitleIds) {
					Element refIdElement = buildRefTitleIdElement(titleId.toString());
					rootAssetElement.appendChild(refIdElement);
				}
			}
		}

		return rootAssetElement;
	}

	/**
	 * Adds one element per child asset of itemType, each with its File relations, Fields and
	 * optional UnparsableFields; a null or empty list adds nothing.
	 */
	private void addMultipleAssetElements(Asset parentAsset, Element parentElement, String itemType) {
		List<Asset> assets = parentAsset.getAllAssetsOfType(itemType);
		if (assets == null || assets.isEmpty())
			return;

		for (Asset a : assets) {
			Element assetElement = buildAssetElement(a,true);
			for (Relation r : a.getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);

			Element upFieldsElement = buildUnparsableFieldsElement(a);
			if (upFieldsElement != null)
				assetElement.appendChild(upFieldsElement);

			parentElement.appendChild(assetElement);
		}
	}

	/**
	 * Only null is checked here, but an empty list likewise adds nothing because the loop never
	 * runs.
	 */
	private void addMovieOrPreviewElements(Asset packageAsset, Element packageElement, String groupType) {
		List<Asset> assets = packageAsset.getAllAssetsOfType(groupType);
		if (assets == null)
			return;

		for (Asset a : assets) {
			Element assetElement = buildAssetElement(a,true);
			// Relations are scanned twice so all LogicalClip elements precede all File elements,
			// whatever order the relations come in.
			for (Relation r : a.getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.LOGICALCLIP.name())) {
					Element logicalClipElement = buildLogicalClipElement(r.getTargetAsset());
					assetElement.appendChild(logicalClipElement);
				}
			}
			for (Relation r : a.getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);

			Element upFieldsElement = buildUnparsableFieldsElement(a);
			if (upFieldsElement != null)
				assetElement.appendChild(upFieldsElement);

			packageElement.appendChild(assetElement);
		}

	}

	private Element buildLogicalClipElement(Asset logicalClipAsset) {

		// Passing false leaves out originalAssetId on logical clips even when the asset has one.
		Element logicalClipAssetElement = buildAssetElement(logicalClipAsset,false);
		for (Relation r : logicalClipAsset.getRelations()) {
			if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
				Element fileElement = buildFileElement(r.getTargetAsset());
				logicalClipAssetElement.appendChild(fileElement);
			}
		}
		Element fields = buildFieldsElement(logicalClipAsset);
		logicalClipAssetElement.appendChild(fields);

		Element upFields = buildUnparsableFieldsElement(logicalClipAsset);
		if (upFields != null)
			logicalClipAssetElement.appendChild(upFields);

		return logicalClipAssetElement;

	}

	//assets of type seasons are stored as groups
	private void addSeasonElements(Asset seriesAsset, Element seriesElement, String groupType) {
		List<Asset> assets = seriesAsset.getAllAssetsOfType(groupType);
		if (assets == null)
			return;

		for (Asset a : assets) {
			// A season's posters and boxcovers are nested inside the season's own element, ahead
			// of its files, rather than under the series root.
			Element assetElement = buildAssetElement(a,true);
		
			//POSTERS		
			addMultipleAssetElements(a, assetElement, Item.ItemType.POSTER.name());
			//BOXCOVERS
			addMultipleAssetElements(a, assetElement, Item.ItemType.BOXCOVER.name());
			
			for (Relation r : a.getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);

			Element upFieldsElement = buildUnparsableFieldsElement(a);
			if (upFieldsElement != null)
				assetElement.appendChild(upFieldsElement);

			seriesElement.appendChild(assetElement);
		}

	}
	

	private Element buildAssetElement(Asset asset, boolean setOriginalAssetId) {

		// The element name comes from AssetType.valueOf, so the stored type must equal a constant
		// name exactly, e.g. LOGICALCLIP gives LogicalClip; any other string throws
		// IllegalArgumentException, and null throws NullPointerException.
		Element assetElement = doc.createElement(AssetType.valueOf(asset.getAssetType()).toString());
		// assetId comes from the TTV id object, not from getId(), which convert uses for
		// documentId.
		assetElement.setAttribute(ASSETID, String.valueOf(asset.getTTVId().getId()));
		
		if (setOriginalAssetId && asset.getOriginalAssetID() != null) {
			assetElement.setAttribute(ORIGINAL_ASSET_ID, String.valueOf(asset.getOriginalAssetID()));
		}

		return assetElement;
	}

	/**
	 * Always returns a Fields element, empty when no field is parsable; each call builds a
	 * separate document with a new ECMFFieldBinder.
	 */
	private Element buildFieldsElement(Asset asset) {
		List<Field> parsableFields = new ArrayList<>();
		for (Field f : asset.getFields()) {
			if (f.getParsable()) {
				parsableFields.add(f);
			}
		}

		NodeList sourceFieldNodes = new ECMFFieldBinder().buildXml(parsableFields).getDocumentElement()
				.getChildNodes();
		Element fields = doc.createElement(FIELDS);
		// Only Element children are imported, so text such as whitespace between fields is
		// dropped; importNode is needed because the nodes belong to the binder's document, and
		// appending them to doc directly would throw a WRONG_DOCUMENT_ERR DOMException.
		for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element) {
				fields.appendChild(doc.importNode(item, true));
			}
		}
		return fields;
	}

	private Element buildUnparsableFieldsElement(Asset asset) {

		List<Field> unParsableFields = new ArrayList<>();
		for (Field f : asset.getFields()) {
			if (!f.getParsable()) {
				unParsableFields.add(f);
			}
		}

		org.w3c.dom.Document unparsableFieldsDoc = new ECMFFieldBinder().buildUnparsableFields(unParsableFields);

		// A null result from the binder means no UnparsableFields element, and every caller checks
		// for null before appending.
		if (unparsableFieldsDoc == null) {
			return null;
		}
		NodeList sourceFieldNodes = unparsableFieldsDoc.getDocumentElement().getChildNodes();

		Element upFields = doc.createElement(UNPARSABLE_FIELDS);
		for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element) {
				upFields.appendChild(doc.importNode(item, true));
			}
		}
		return upFields;
	}

	/**
	 * Named File whatever the asset's type, and recurses into each File relation, so a chain of
	 * files becomes nested File elements: file A related to file B gives a File A holding File B
	 * ahead of A's Fields.
	 */
	private Element buildFileElement(Asset fileAsset) {
		Element fileElement = doc.createElement(AssetType.FILE.toString());
		fileElement.setAttribute(ASSETID, String.valueOf(fileAsset.getTTVId().getId()));
		if (fileAsset.getOriginalAssetID() != null)
			fileElement.setAttribute(ORIGINAL_ASSET_ID, String.valueOf(fileAsset.getOriginalAssetID()));

		for (Relation r : fileAsset.getRelations()) {
			if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
				Element childFileElement = buildFileElement(r.getTargetAsset());
				fileElement.appendChild(childFileElement);
			}
		}
		Element fileFields = buildFieldsElement(fileAsset);
		fileElement.appendChild(fileFields);

		Element upFieldsElement = buildUnparsableFieldsElement(fileAsset);
		if (upFieldsElement != null)
			fileElement.appendChild(upFieldsElement);

		return fileElement;
	}

	private Element buildRefTitleIdElement(String refTitleId){
		Element idElement = doc.createElement(REFERENCED_TITLE_ID);
		// An empty string yields an element with no text, which assetRoller uses to mark an empty
		// referenced-title list.
		idElement.setTextContent(refTitleId);
		return idElement;
	}
	}

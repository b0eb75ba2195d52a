package com.sysavio.metadatamanager.util.binder;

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

/**
 * Builds one ECMFSpec document per call. The document under construction is kept in a field that
 * each convert call replaces and every build method writes into, so one convert call must finish
 * before another starts on the same instance.
 */
public class ECMFAssetToDocConverter {
	
	private DocumentBuilder builder;
	private Document doc;
	private static final Logger logger = Logger.getLogger(ECMFAssetToDocConverter.class);

	public Document convert(List<Asset> assets) {

		try {
			builder = XmlUtil.borrowDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The builder goes back to the pool as soon as the empty document exists. All later
			// nodes come from doc, not from the builder.
			XmlUtil.returnDocumentBuilder(builder);
		}

		List<Element> elements = new ArrayList<Element>();

		// The list must hold at least one asset, since get(0) throws on an empty list. Any asset
		// after the first is logged and ignored.
		if (assets.size() > 1) {
			logger.warn(assets.size()
					+ " root assets have been requested to be converted into ECMF doc."
					+ " Will convert only the first one.");
		}
		Asset asset = assets.get(0);
		elements.add(assetRoller(asset));

		Element root = doc.createElement("ECMFSpec");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		root.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");

		
		root.setAttribute("documentId",
				String.valueOf(asset.getId()));
		root.setAttribute("revision",
				String.valueOf(asset.getLatestRevisionNumber()));
		if (asset.getOriginalAssetID() != null) {
			root.setAttribute("originalDocumentId",
					String.valueOf(asset.getOriginalAssetID()));
		}
		if (asset.getOriginalRevisionNumber() != null) {
			root.setAttribute("originalDocumentRevision", String
					.valueOf(asset.getOriginalRevisionNumber()));
		}
		// The root asset must be a Group, or these casts throw ClassCastException.
		if (((Group) asset).getSeriesDocumentId() != null) {
			root.setAttribute("seriesDocumentId",
					String.valueOf(((Group) asset).getSeriesDocumentId()));
		}
		if (((Group) asset).getSeasonAssetId() != null) {
			root.setAttribute("seasonAssetId",
					String.valueOf(((Group) asset).getSeasonAssetId()));
		}
		doc.appendChild(root);

		for (Element element : elements) {
			if (element == null) {
				continue;
			}
			Node elementCopy = doc.importNode(element, true);
			root.appendChild(elementCopy);
		}

		return doc;
	}

	/**
	 * Returns the asset with the highest id. Ties keep the earliest one, because the comparison is
	 * strict. For ids 3, 7, 7 the first 7 wins. It returns null when no id is above zero.
	 */
	private Asset getMostRecentAsset(List<Asset> assetList) {
		Asset mrAsset = null;
		long max = 0;
		for (Asset a : assetList) {
			if (a.getId() > max) {
				max = a.getId();
				mrAsset = a;
			}
		}
		return mrAsset;
	}

	/**
	 * Children are appended in the order of these calls: title, movies, previews, per-type items,
	 * seasons, files, fields, then unparsable fields. Moving a call changes the element order in
	 * the output.
	 */
	private Element assetRoller(Asset rootAsset) {
		Element rootAssetElement = buildAssetElement(rootAsset, true);

		List<Asset> titleAssets = rootAsset.getAllAssetsOfType(Item.ItemType.TITLE
				.name());

		// Only one title is written, the one picked by getMostRecentAsset, even when several
		// exist.
		if (titleAssets != null && titleAssets.size() > 0) {
			Asset titleAsset = getMostRecentAsset(titleAssets);
			Element titleElement = buildAssetElement(titleAsset, true);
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

		addMovieOrPreviewElements(rootAsset, rootAssetElement,
				Group.GroupType.MOVIE.name());
		addMovieOrPreviewElements(rootAsset, rootAssetElement,
				Group.GroupType.PREVIEW.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.POSTER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.BOXCOVER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.TRICK.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.ENCRYPTED.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.BARKER.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.MOVIESEGMENTGROUP.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.PREVIEWSEGMENTGROUP.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.DISPLAY.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.GAME.name());
		addMultipleAssetElements(rootAsset, rootAssetElement,
				Item.ItemType.AUDIO.name());

		addSeasonElements(rootAsset, rootAssetElement,
				Group.GroupType.SEASON.name());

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
		return rootAssetElement;
	}

	/**
	 * Writes only the first asset of the given type and logs a warning when there are more.
	 */
	private void addAssetElement(Asset packageAsset, Element packageElement,
			String itemType) {


		List<Asset> assets = packageAsset.getAllAssetsOfType(itemType);
		if (assets != null && assets.size() != 0) {
			if (assets.size() > 1) {
				logger.warn("Found multiple assets of type: " + itemType
						+ " Will add the first one to the doc.");
			}
			Element assetElement = this.buildAssetElement(assets.get(0), true);
			for (Relation r : assets.get(0).getRelations()) {
				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			Element fieldsElement = buildFieldsElement(assets.get(0));
			assetElement.appendChild(fieldsElement);
			Element upFieldsElement = buildUnparsableFieldsElement(assets.get(0));
			if (upFieldsElement != null) {
				assetElement.appendChild(upFieldsElement);
			}
			packageElement.appendChild(assetElement);
		}

	}

	/**
	 * Writes one element per asset of the type. An empty or null list adds nothing.
	 */
	private void addMultipleAssetElements(Asset parentAsset,
			Element parentElement, String itemType) {

		List<Asset> assets = parentAsset.getAllAssetsOfType(itemType);
		if (assets != null && assets.size() != 0) {
			for (Asset a : assets) {
				Element assetElement = buildAssetElement(a, true);

				for (Relation r : a.getRelations()) {
					if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
						Element fileElement = buildFileElement(r.getTargetAsset());
						assetElement.appendChild(fileElement);
					}
				}
				Element fieldsElement = buildFieldsElement(a);
				assetElement.appendChild(fieldsElement);
				Element upFieldsElement = buildUnparsableFieldsElement(a);
				if (upFieldsElement != null) {
					assetElement.appendChild(upFieldsElement);
				}
				parentElement.appendChild(assetElement);
			}
		}

	}

	private void addMovieOrPreviewElements(Asset packageAsset,
			Element packageElement, String groupType) {

		List<Asset> assets = packageAsset.getAllAssetsOfType(groupType);

		if (assets != null) {
			for (Asset a : assets) {
				Element assetElement = buildAssetElement(a, true);

				// Logical clips are appended before files, so they come first inside each movie or
				// preview element.
				for (Relation r : a.getRelations()) {
					if (r.getTargetAsset().getType()
							.equals(Item.ItemType.LOGICALCLIP.name())) {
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
				if (upFieldsElement != null) {
					assetElement.appendChild(upFieldsElement);
				}
				packageElement.appendChild(assetElement);
			}
		}

	}

	/**
	 * Built without originalAssetId. Its files are found through getAssetType rather than getType.
	 */
	private Element buildLogicalClipElement(Asset logicalClipAsset) {
		Element logicalClipAssetElement = buildAssetElement(logicalClipAsset, false);
		for (Relation r : logicalClipAsset.getRelations()) {
		if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
			Element fileElement = buildFileElement(r.getTargetAsset());
			logicalClipAssetElement.appendChild(fileElement);
		}
		}
		Element fields = this.buildFieldsElement(logicalClipAsset);
		logicalClipAssetElement.appendChild(fields);
		Element upFields = this.buildUnparsableFieldsElement(logicalClipAsset);
		if(upFields != null){
			logicalClipAssetElement.appendChild(upFields);
		}
		return logicalClipAssetElement;
	}

	private void addSeasonElements(Asset seriesAsset, Element seriesElement,
			String groupType) {

		List<Asset> assets = seriesAsset.getAllAssetsOfType(groupType);

		if (assets != null) {
			for (Asset a : assets) {
				Element assetElement = buildAssetElement(a, true);

				// Seasons carry only their own posters and boxcovers, nested inside the season
				// element.
				addMultipleAssetElements(a, assetElement,
						Item.ItemType.POSTER.name());
				addMultipleAssetElements(a, assetElement,
						Item.ItemType.BOXCOVER.name());

				for (Relation r : a.getRelations()) {
					if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
						Element fileElement = buildFileElement(r.getTargetAsset());
						assetElement.appendChild(fileElement);
					}
				}

				Element fieldsElement = buildFieldsElement(a);
				assetElement.appendChild(fieldsElement);
				Element upFieldsElement = buildUnparsableFieldsElement(a);
				if (upFieldsElement != null) {
					assetElement.appendChild(upFieldsElement);
				}
				seriesElement.appendChild(assetElement);
			}

		}

	}

	/**
	 * The element name comes from AssetType.valueOf. An asset type string that names no AssetType
	 * constant throws IllegalArgumentException. assetId is taken from the TTV id, not from getId.
	 */
	private Element buildAssetElement(Asset asset, boolean setOriginalAssetId) {

		Element assetElement = doc.createElement(AssetType.valueOf(
				asset.getAssetType()).toString());
		assetElement.setAttribute("assetId",
				String.valueOf(asset.getTTVId().getId()));

		if (setOriginalAssetId) {
			if (asset.getOriginalAssetID() != null) {
				assetElement.setAttribute("originalAssetId",
						String.valueOf(asset.getOriginalAssetID()));
			}
		}

		return assetElement;

	}

	/**
	 * Always returns a Fields element, empty when the asset has no parsable fields.
	 */
	private Element buildFieldsElement(Asset asset) {

		List<Field> parsableFields = new ArrayList<Field>();
		for (Field f : asset.getFields()) {
			if (f.getParsable()) {
				parsableFields.add(f);
			}
		}

		NodeList sourceFieldNodes = new ECMFFieldBinder()
				.buildXml(parsableFields).getDocumentElement().getChildNodes();
		Element fields = doc.createElement("Fields");
		// Only Element children are copied, so text nodes such as whitespace are dropped.
		// importNode is needed because the nodes belong to the binder's own document.
		for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element) {
				fields.appendChild(doc.importNode(item, true));
			}
		}
		return fields;
	}

	/**
	 * Returns null when the binder produces no document, and callers then leave the element out.
	 */
	private Element buildUnparsableFieldsElement(Asset asset) {

		List<Field> unParsableFields = new ArrayList<Field>();
		for (Field f : asset.getFields()) {
			if (!f.getParsable()) {
				unParsableFields.add(f);
			}
		}

		Document upfs = new ECMFFieldBinder()
		.buildUnparsableFields(unParsableFields);
		if (upfs == null){
			return null;
		}
		NodeList sourceFieldNodes = upfs.getDocumentElement()
				.getChildNodes();
		Element upFields = doc.createElement("UnparsableFields");
		for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element) {
				upFields.appendChild(doc.importNode(item, true));
			}
		}
		return upFields;

	}

	/**
	 * Recurses into FILE relations, so nested files come out as nested File elements. File
	 * relations must not form a cycle, or the recursion never ends.
	 */
	private Element buildFileElement(Asset fileAsset) {

		Element fileElement = doc.createElement(AssetType.FILE.toString());
		fileElement.setAttribute("assetId",
				String.valueOf(fileAsset.getTTVId().getId()));

		for (Relation r : fileAsset.getRelations()) {

			if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
				Element childFileElement = buildFileElement(r.getTargetAsset());
				fileElement.appendChild(childFileElement);
			}
		}

		Element fileFields = buildFieldsElement(fileAsset);
		fileElement.appendChild(fileFields);
		Element upFieldsElement = buildUnparsableFieldsElement(fileAsset);
		if (upFieldsElement != null) {
			fileElement.appendChild(upFieldsElement);
		}
		return fileElement;
	}
}

/*
 * Converts XPath strings between a form whose steps carry a "tns:" prefix and a plain slash form.
 * It first consults lookup maps from XPathMappingReader and otherwise rewrites the prefix as text.
 * The Asset overloads walk an asset and, through its relations, each target asset, passing every
 * field to the Field overloads. Those rewrite the field's path in place and, for mapped paths,
 * rebuild its index list to fit the new path's depth. Before the prefixed-to-plain walk, missing
 * asset paths are filled in from the root, each path joining the parent's path and the asset's
 * type name.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.binder.AssetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XPathTranslator {

	// constants
	private static final String TNS_STR = "/tns:";

	public static enum XPathType {
		TTV_XPATH,
		ECMF_XPATH,
		ALIAS;
	}

	/**
	 * The resulted asset will have its path reference set.
	 * 
	 * @param rootAsset
	 *            The root asset
	 */
	public void setPathForAllAssets(Asset rootAsset) {
		// The root gets "/" plus its type name, and each related asset then extends its parent's
		// path.
		setAssetPath(rootAsset, null);
	}

	public XPathType getType(final String xPath) {
		// Classification is by substring: "a/tns:b" is TTV_XPATH, "a/b" is ECMF_XPATH, and a
		// string with no slash, such as "a.b", stays ALIAS.
		XPathType xpathType = XPathType.ALIAS;
		if (xPath.contains(TNS_STR))
			xpathType = XPathType.TTV_XPATH;
		else if (xPath.contains("/"))
			xpathType = XPathType.ECMF_XPATH;
		return xpathType;
	}

	public String translateTTVtoECMF(String ttvXPath) {
		String ecmfXPath = null;
		Map<String, String> ecmfXpathLookUp = XPathMappingReader.getInstance().getEcmfXpathLookUp();
		// Only the lookup key is trimmed; the fallback replace works on the untrimmed input.
		String lookUpPath = ecmfXpathLookUp.get(ttvXPath.trim());
		if (lookUpPath != null) {
			ecmfXPath = lookUpPath;
		} else {
			// replaceAll treats the marker as a regex, but it holds no special characters, so
			// "/tns:A/tns:B" becomes "/A/B".
			ecmfXPath = ttvXPath.replaceAll(TNS_STR, "/");
		}
		return ecmfXPath;
	}

	public String translateECMFtoTTV(String ecmfXPath) {
		String ttvXPath = null;
		Map<String, String> ttvXpathLookUp = XPathMappingReader.getInstance().getTtvXpathLookUp();
		String lookUpPath = ttvXpathLookUp.get(ecmfXPath.trim());
		if (lookUpPath != null) {
			ttvXPath = lookUpPath;
		} else {
			// A trailing attribute step is split off so its name gets no prefix: "/A/B/@id"
			// becomes "/tns:A/tns:B/@id".
			int n = ecmfXPath.lastIndexOf("/@");
			if (n >= 0) {
				String attrName = ecmfXPath.substring(n + 2);
				String tmp = ecmfXPath.substring(0, n);
				StringBuilder b = new StringBuilder(tmp.replaceAll("/", TNS_STR));
				ttvXPath = b.append("/@").append(attrName).toString();
			} else {
				ttvXPath = ecmfXPath.replaceAll("/", TNS_STR);
			}
		}
		return ttvXPath;
	}

	public void translateTTVtoECMF(Asset asset) {
		if (null == asset) {
			return;
		}
		String assetPath = asset.getPath();
		// Paths are derived on demand from the root, so every asset in the tree has one before its
		// fields are translated.
		if (assetPath == null || assetPath.isEmpty()) {
			Asset rootAsset = asset.getRoot();
			if (rootAsset == null) {
				rootAsset = asset;
			}
			setPathForAllAssets(rootAsset);
			assetPath = asset.getPath();
		}
		List<Field> fields = asset.getFields();
		for (Field f : fields) {
			translateTTVtoECMF(f);
		}
		List<Relation> relations = asset.getRelations();
		for (Relation r : relations) {
			translateTTVtoECMF(r.getTargetAsset());
		}
	}

	public void translateECMFtoTTV(Asset asset) {
		if (null == asset) {
			return;
		}

		List<Field> fields = asset.getFields();
		for (Field f : fields) {
			translateECMFtoTTV(f);
		}
		List<Relation> relations = asset.getRelations();
		for (Relation r : relations) {
			translateECMFtoTTV(r.getTargetAsset());
		}
	}

	/**
	 * Convert a . based path to "/Fields/a/b" path
	 */
	public String translateAliastoECMF(String alias) {
		// The regex "[.]" matches a literal dot, so "a.b" becomes "/Fields/a/b".
		final StringBuilder b = new StringBuilder("/Fields/");
		return b.append(alias.replaceAll("[.]", "/")).toString();
	}

	private void setAssetPath(final Asset asset, final Asset parentAsset) {
		if (asset == null || asset.getType() == null)
			return;
		// valueOf throws IllegalArgumentException if the type string names no constant; an asset
		// with a null type is skipped along with its whole subtree.
		String assetType = AssetType.valueOf(asset.getType()).toString();
		if (parentAsset != null) {
			asset.setPath(parentAsset.getPath() + "/" + assetType);
		} else {
			asset.setPath("/" + assetType);
		}
		List<Relation> relations = asset.getRelations();
		for (Relation r : relations) {
			setAssetPath(r.getTargetAsset(), asset);
		}
	}

	private boolean requiresChangeInIndicesForLookUpXpath(String ecmfXpath) {
		// For these two mapped paths the field's indices stay untouched; every other mapped path
		// gets its index list rebuilt.
		if (ecmfXpath.endsWith("Review/Language/@value")
				|| ecmfXpath.endsWith("TrickModeRestrictions/TrickModeRestriction"))
			return false;
		return true;
	}

	public void translateTTVtoECMF(Field field) {
		String ecmfXPath = null;
		Map<String, String> ecmfXpathLookUp = XPathMappingReader.getInstance().getEcmfXpathLookUp();
		String ttvXPath = field.getTtvXPath();
		String lookUpPath = ecmfXpathLookUp.get(ttvXPath.trim());
		if (lookUpPath != null) {
			ecmfXPath = lookUpPath;
			if (!requiresChangeInIndicesForLookUpXpath(ecmfXPath)) {
				field.setTtvXPath(ecmfXPath);
				return;
			}
			List<Integer> newIndices = new ArrayList<Integer>();
			// Fields under TTVId end up with an empty index list.
			if (!ttvXPath.startsWith("/tns:Fields/tns:TTVId")) {
				List<Integer> indices = field.getIndices();
				// Each branch adapts the list to the plain path's depth; for rating values [a,b,c]
				// becomes [1,1,1,c,1], so at least three indices are required.
				if (ecmfXPath.endsWith("RatingValue/Value") || ecmfXPath.endsWith("RatingValue/System")) {
					for (int i = 0; i < 3; i++) {
						newIndices.add(1);
					}
					newIndices.add(indices.get(2));
					newIndices.add(1);
				} else if (ecmfXPath.startsWith("/Fields/Video/AudioInfos")) {
					for (int i = 0; i < 3; i++)
						newIndices.add(1);
					for (int i = 1; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				} else if (ecmfXPath.endsWith("Asset/Id")) {
					// Keeps the first four indices; a shorter list throws
					// IndexOutOfBoundsException.
					for (int i = 0; i < 4; i++)
						newIndices.add(indices.get(i));
				} else if (ecmfXPath.endsWith("Size/height") || ecmfXPath.endsWith("Size/width")) {
					// [a,b] becomes [a,1,b,1].
					newIndices.add(indices.get(0));
					newIndices.add(1);
					newIndices.add(indices.get(1));
					newIndices.add(1);
				} else {
					// Default: a 1 is prepended, so [a,b] becomes [1,a,b].
					newIndices.add(1);
					for (int i = 0; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				}
			}
			field.setIndices(newIndices);
		} else {
			// Unmapped paths keep their indices, and only the prefix is stripped.
			ecmfXPath = ttvXPath.replaceAll(TNS_STR, "/");
		}
		// The result goes back into the same property, so after this call getTtvXPath returns the
		// plain form.
		field.setTtvXPath(ecmfXPath);
	}

	public void translateECMFtoTTV(Field field) {
		String ttvXPath = null;
		Map<String, String> ttvXpathLookUp = XPathMappingReader.getInstance().getTtvXpathLookUp();
		String ecmfXPath = field.getTtvXPath();
		String lookUpPath = ttvXpathLookUp.get(ecmfXPath.trim());
		if (lookUpPath != null) {
			ttvXPath = lookUpPath;
			if (!requiresChangeInIndicesForLookUpXpath(ecmfXPath)) {
				field.setTtvXPath(ttvXPath);
				return;
			}
			List<Integer> newIndices = new ArrayList<Integer>();
			// Paths ending in "@assetId" get [1,1,1] whatever indices the field held.
			if (ecmfXPath.endsWith("@assetId")) {
				for (int i = 0; i < 3; i++)
					newIndices.add(1);
			} else {
				List<Integer> indices = field.getIndices();
				if (ecmfXPath.endsWith("RatingValue/Value") || ecmfXPath.endsWith("RatingValue/System")) {
					for (int i = 0; i < 2; i++) {
						newIndices.add(1);
					}
					// [1,1,1,c,1] becomes [1,1,c], reading the value the forward branch placed
					// fourth.
					newIndices.add(indices.get(3));
				} else if (ecmfXPath.startsWith("/Fields/Video/AudioInfos")) {
					// Drops the first three indices and prepends a 1: [1,1,1,b,c] becomes [1,b,c].
					newIndices.add(1);
					for (int i = 3; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				} else if (ecmfXPath.endsWith("Asset/Id")) {
					// Five 1s, regardless of the incoming indices.
					for (int i = 0; i < 5; i++)
						newIndices.add(1);
				} else if (ecmfXPath.endsWith("Size/height") || ecmfXPath.endsWith("Size/width")) {
					// [a,1,b,1] becomes [a,b].
					newIndices.add(indices.get(0));
					newIndices.add(indices.get(2));
				} else {
					// Drops the leading index, so the forward default's [1,a,b] returns to [a,b].
					for (int i = 1; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				}
			}
			field.setIndices(newIndices);
		} else {
			int n = ecmfXPath.lastIndexOf("/@");
			if (n >= 0) {
				String attrName = ecmfXPath.substring(n + 2);
				String tmp = ecmfXPath.substring(0, n);
				StringBuilder b = new StringBuilder(tmp.replaceAll("/", TNS_STR));
				ttvXPath = b.append("/@" + attrName).toString();
			} else {
				ttvXPath = ecmfXPath.replaceAll("/", TNS_STR);
			}
		}
		field.setTtvXPath(ttvXPath);
	}

}

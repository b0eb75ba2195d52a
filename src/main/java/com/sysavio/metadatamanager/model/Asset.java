package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A node of an asset tree: a Group, an Item or a File. Relations point from the owner to its
 * children; the root of the tree has no root. The id is also the TTV identifier of the asset.
 * Equality is identity, since new assets all have id 0.
 */
public abstract class Asset implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Separates the external revision from the revision number in a version string.
	 */
	private static final String VERSION_DELIMITER = ".";

	private long id;
	private AssetState state = AssetState.ACTIVE;
	private Asset root;
	private List<Relation> relations = new ArrayList<Relation>();
	private List<Field> fields = new TrackableArrayList();
	private List<FieldRevision> fieldRevisions;
	private int latestRevisionNumber = NextRevision.STARTING_REVISION_NUMBER;
	private boolean revisionNumberUpdated;
	private Long originalAssetID;
	private Integer originalRevisionNumber;
	private String externalRevision;
	private String path;
	private transient List<Asset> allDescendantAssets;
	private transient List<Field> allDescendantAssetFields;
	private transient List<ChangeListener> registeredListeners;
	private transient Set<ISpecHandler> specHandlersForValidation;
	private transient boolean specKeyValuesHasChanged = true;

	/**
	 * The GroupType or ItemType name of the asset.
	 */
	public abstract String getType();

	/**
	 * A copy of this asset with its fields, without relations.
	 */
	public abstract Asset fieldsClone();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public TTVId getTTVId() {
		return new TTVId(id);
	}

	public void setTTVId(TTVId ttvId) {
		this.id = ttvId.getId();
	}

	public String getAssetType() {
		return getType();
	}

	public boolean isInstance(Class<?> c) {
		return c.isInstance(this);
	}

	public void accept(IAssetVisitor visitor) {
		visitor.unWrap(this);
	}

	public AssetState getState() {
		return state;
	}

	public void setState(AssetState state) {
		this.state = state;
	}

	/**
	 * True makes the asset ACTIVE, false INACTIVE.
	 */
	public void setState(boolean active) {
		this.state = active ? AssetState.ACTIVE : AssetState.INACTIVE;
	}

	/**
	 * The root of the tree, or null for the root itself.
	 */
	public Asset getRoot() {
		return root;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}

	public void addRelation(Relation relation) {
		relations.add(relation);
	}

	public void addChild(Asset child) {
		addRelation(new ParentChildRelation(this, child));
		child.setRoot(root == null ? this : root);
	}

	/**
	 * Adds the child under a relation added in the given revision. The flag, true at every call,
	 * is not read.
	 */
	public void addChild(Asset child, NextRevision nextRevision, boolean flag) {
		addRelation(new ParentChildRelation(this, child, nextRevision));
		child.setRoot(root == null ? this : root);
	}

	/**
	 * Makes the given asset the root of this asset, of its descendants and of their fields.
	 */
	private void setRoot(Asset newRoot) {
		this.root = newRoot;
		for (Field field : fields) {
			field.setRoot(newRoot);
		}
		for (Relation relation : relations) {
			relation.getTargetAsset().setRoot(newRoot);
		}
	}

	public List<Asset> getImmediateChildren() {
		List<Asset> children = new ArrayList<Asset>();
		for (Relation relation : relations) {
			children.add(relation.getTargetAsset());
		}
		return children;
	}

	/**
	 * This asset and, if asked, all its descendants, parents before their children.
	 */
	public List<Asset> getAllAssets(boolean includeDescendants) {
		List<Asset> assets = new ArrayList<Asset>();
		assets.add(this);
		if (includeDescendants) {
			for (Relation relation : relations) {
				assets.addAll(relation.getTargetAsset().getAllAssets(true));
			}
		}
		return assets;
	}

	/**
	 * The direct children of the given type.
	 */
	public List<Asset> getAllAssetsOfType(String type) {
		List<Asset> assets = new ArrayList<Asset>();
		for (Relation relation : relations) {
			if (relation.getTargetAsset().getType().equals(type)) {
				assets.add(relation.getTargetAsset());
			}
		}
		return assets;
	}

	public List<Asset> getTargetAssets(String type) {
		return getAllAssetsOfType(type);
	}

	/**
	 * The direct child with the given id, or null.
	 */
	public Asset getAsset(long assetId) {
		for (Relation relation : relations) {
			if (relation.getTargetAsset().getId() == assetId) {
				return relation.getTargetAsset();
			}
		}
		return null;
	}

	public void setAllDescendantAssets(List<Asset> allDescendantAssets) {
		this.allDescendantAssets = allDescendantAssets;
	}

	public void setAllDescendantAssetFields(List<Field> allDescendantAssetFields) {
		this.allDescendantAssetFields = allDescendantAssetFields;
	}

	/**
	 * The type names from the root down to this asset, joined by "/", as "PACKAGE/POSTER".
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public static void setPaths(Asset asset, String parentPath) {
		asset.setPath(parentPath == null ? asset.getType() : parentPath + "/" + asset.getType());
		for (Relation relation : asset.getRelations()) {
			setPaths(relation.getTargetAsset(), asset.getPath());
		}
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = new TrackableArrayList();
		this.fields.addAll(fields);
	}

	public void addField(Field field) {
		field.setParentAsset(this);
		field.setRoot(root == null ? this : root);
		fields.add(field);
	}

	/**
	 * The first field at the given xpath, or null.
	 */
	public Field getFirstField(String ttvXPath) {
		for (Field field : fields) {
			if (field.getTtvXPath().equals(ttvXPath)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Gives a field without indices index 1 on each element step of its xpath, but the next free
	 * index on the last one when fields at the same xpath exist already.
	 */
	protected void updateFieldIndices(Field field) {
		List<Integer> indices = new ArrayList<Integer>();
		for (String step : field.getTtvXPath().substring(1).split("/")) {
			if (!step.startsWith("@")) {
				indices.add(1);
			}
		}
		int sameXPath = 0;
		for (Field other : fields) {
			if (other.getTtvXPath().equals(field.getTtvXPath())) {
				sameXPath++;
			}
		}
		indices.set(indices.size() - 1, sameXPath + 1);
		field.setIndices(indices);
	}

	public List<FieldRevision> getFieldRevisions() {
		return fieldRevisions;
	}

	public void addFieldRevision(FieldRevision fieldRevision, NextRevision nextRevision) {
		if (fieldRevisions == null) {
			fieldRevisions = new ArrayList<FieldRevision>();
		}
		fieldRevision.setParentAsset(this);
		fieldRevisions.add(fieldRevision);
	}

	/**
	 * Never null; nothing registers a listener.
	 */
	public List<ChangeListener> getRegisteredListeners() {
		if (registeredListeners == null) {
			registeredListeners = new ArrayList<ChangeListener>();
		}
		return registeredListeners;
	}

	public int getLatestRevisionNumber() {
		return latestRevisionNumber;
	}

	public void setLatestRevisionNumber(int latestRevisionNumber) {
		this.latestRevisionNumber = latestRevisionNumber;
	}

	public boolean isRevisionNumberUpdated() {
		return revisionNumberUpdated;
	}

	public void setRevisionNumberUpdated(boolean revisionNumberUpdated) {
		this.revisionNumberUpdated = revisionNumberUpdated;
	}

	/**
	 * The id of the asset this one is a copy of, or null if it is no copy.
	 */
	public Long getOriginalAssetID() {
		return originalAssetID;
	}

	public void setOriginalAssetID(Long originalAssetID) {
		this.originalAssetID = originalAssetID;
	}

	public boolean isCopy() {
		return originalAssetID != null;
	}

	public Integer getOriginalRevisionNumber() {
		return originalRevisionNumber;
	}

	public void setOriginalRevisionNumber(Integer originalRevisionNumber) {
		this.originalRevisionNumber = originalRevisionNumber;
	}

	public String getExternalRevision() {
		return externalRevision;
	}

	public void setExternalRevision(String externalRevision) {
		this.externalRevision = externalRevision;
	}

	/**
	 * The revision number, after the external revision and a "." when there is one, as "3" or
	 * "R12.3". getRevisionNumber reads the number back.
	 */
	public static String getVersion(String externalRevision, int revisionNumber) {
		if (externalRevision == null || externalRevision.isEmpty()) {
			return String.valueOf(revisionNumber);
		}
		return externalRevision + VERSION_DELIMITER + revisionNumber;
	}

	/**
	 * The revision number of a version string made by getVersion.
	 * 
	 * @throws NumberFormatException if the version ends in no number
	 */
	public static int getRevisionNumber(String version) {
		return Integer.parseInt(version.substring(version.lastIndexOf(VERSION_DELIMITER) + 1).trim());
	}

	public String getVersion() {
		return getVersion(externalRevision, latestRevisionNumber);
	}

	/**
	 * Hibernate-era hook: the tree is always loaded whole.
	 */
	public void loadCompleteTree() {
	}

	public Set<ISpecHandler> getSpecHandlersForValidation() {
		return specHandlersForValidation;
	}

	public void setSpecHandlersForValidation(Set<ISpecHandler> specHandlersForValidation) {
		this.specHandlersForValidation = specHandlersForValidation;
	}

	public boolean getSpecKeyValuesHasChanged() {
		return specKeyValuesHasChanged;
	}

	public void setSpecKeyValuesHasChanged(boolean specKeyValuesHasChanged) {
		this.specKeyValuesHasChanged = specKeyValuesHasChanged;
	}

	/**
	 * Copies the base state and clones of the fields into the clone; relations are not copied.
	 */
	protected void setBasics(Asset clone) {
		clone.id = id;
		clone.state = state;
		clone.latestRevisionNumber = latestRevisionNumber;
		clone.originalAssetID = originalAssetID;
		clone.originalRevisionNumber = originalRevisionNumber;
		clone.externalRevision = externalRevision;
		clone.path = path;
		for (Field field : fields) {
			clone.addField(field.clone());
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "] " + path + " " + fields;
	}
}

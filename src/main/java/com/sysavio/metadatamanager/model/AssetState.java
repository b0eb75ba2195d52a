package com.sysavio.metadatamanager.model;

/**
 * The state of an asset. ACTIVE must keep ordinal 1, the value stored for active assets.
 */
public enum AssetState {INACTIVE, ACTIVE}

package com.sysavio.metadatamanager.model;

/**
 * Implementations flatten an asset, its fields and its relationships through unWrap.
 */
public interface IAssetVisitor 
{
	/**
	 * Unwraps an asset with all its fields and relationships into a set of flat data structures.
	 * 
	 * @param asset The asset to be unwrapped
	 */
	void unWrap(Asset asset);
}

package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Interface of the Title Asset Resource Manager
 *
 */
public interface ITitleAssetResourceManager extends Service {

	/**
	 * Register a key frame resource.
	 *
	 * @param titleId
	 * @param assetId
	 * @param keyFramesLocation
	 */
	void registerKeyFrames(long titleId, long assetId, String keyFramesLocation);

	/**
	 * Given a title and an asset ID, return the location of the of any key frame resources.
	 * Null may be returned when there is no key frame resource.
	 *
	 * @param titleId
	 * @param assetId
	 * @return location of key frame resources
	 */
	TitleAssetResource getKeyFrames(long titleId, long assetId);

	/**
	 * Given a title ID, return the list of all key frame resources.
	 * Empty list is returned when there are no key frame resources.
	 *
	 * @param titleId
	 * @return location of key frame resources
	 */
	List<TitleAssetResource> getKeyFrames(long titleId);

	/**
	 * Unregisters the key frame resources of a title and an asset ID.
	 *
	 * @param titleId
	 * @param assetId
	 */
	void unregisterKeyFrames(long titleId, long assetId);

	/**
	 * Registers a still image resource.
	 * Multiple images can be registered for the same title/asset pair.
	 * The location of each image is a Resource unique identifier.
	 *
	 * @param titleId
	 * @param assetId
	 * @param location
	 *            of the resource
	 */
	void registerStillImage(long titleId, long assetId, String location);

	/**
	 * Find the still images for titleID
	 *
	 * List is empty if there are no images
	 * @param titleId
	 * @return
	 */
	List<TitleAssetResource> getStillImages(long titleId);

	/**
	 * Find the still images for titleID assetID pair
	 *
	 * List is empty if there are no images
	 * @param titleId
	 * @param assetId
	 * @return
	 */
	List<TitleAssetResource> getStillImages(long titleId, long assetId);

	/**
	 * Unregisters all still image resources.
	 *
	 * @param titleId
	 * @param assetId
	 */
	void unregisterStillImages(long titleId, long assetId);

	/**
	 * Unregisters a still image resources.
	 *
	 * @param titleId
	 * @param assetId
	 * @param location
	 */
	void unregisterStillImages(long titleId, long assetId, String location);

	/**
	 * Set the registered Thumbnail generated. If a prior Thumbnail has been registered it will be overwritten.
	 *
	 * @param titleId
	 * @param assetId
	 * @param path
	 */
	void registerThumbnail(long titleId, long assetId, String path);

	/**
	 * Return registered Thumbnail or null if none have been registered.
	 *
	 * @param titleId
	 * @param assetId
	 * @return location of thumbnail resource
	 */
	TitleAssetResource getThumbnail(long titleId, long assetId);

	/**
	 * Return List of all registered Thumbnail or empty list if non have been registered.
	 *
	 * @param titleId
	 * @return list of thumbnails for title
	 */
	List<TitleAssetResource> getThumbnails(long titleId);

	/**
	 * Certain use cases removes the generated Thumbnail.
	 * @param titleId
	 * @param assetId
	 */
	void unregisterThumbnail(long titleId, long assetId);

	/**
	 * Unregister all Title Asset Resources that maybe related to the
	 * specified title.
	 *
	 * Title is to be deleted.
	 *
	 * @param titleId
	 */
	void unregisterResourcesForTitle(long titleId);

}

package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

/**
 * Interface for title ingest service.
 * 
 */
public interface ITitleIngestService extends Service {

    /**
     * Create a title from the supplied title content package file path.
     *
     * @param packagePath - the path to the package.
     * @param contentGroupName - the content group to associate with the mapped title.
     * @param externalAssetId - the external asset id to associate with the mapped title.  Can be null.
     * @param languageCode - the optional language code for the title.  If not supplied, primary is assumed.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the package.
     * @exception TitleIngestException on failure to parse the package.
     */
    TitleIngestResult createTitleForPackage(String packagePath, String contentGroupName, String externalAssetId,
            String languageCode, ITitleActionSource actionSource) throws TitleIngestException;
    
    /**
     * Create a title from the supplied metadata file path.
     *
     * @param metadataPath - the path to the metadata.
     * @param contentGroupName - the content group to associate with the mapped title.
     * @param externalAssetId - the external asset id to associate with the mapped title.  Can be null.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the metadata.
     * @exception TitleIngestException on failure to parse the metadata.
     */
    TitleIngestResult createTitleForMetadata(String metadataPath, String contentGroupName, String externalAssetId,
            ITitleActionSource actionSource) throws TitleIngestException;
    
    /**
     * Updates a title from the supplied title content package file path.
     *
     * @param packagePath - the path to the package.
     * @param languageCode - the optional language code for the title.  If not supplied, primary is assumed.
     * @param titleId - the unique id of the title.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the package.
     * @exception TitleIngestException on failure to parse the package.
     */
    TitleIngestResult updateTitleForPackage(String packagePath, String languageCode, Long titleId,
            ITitleActionSource actionSource) throws TitleIngestException;
    
    /**
     * Updates a title from the supplied metadata file path.
     *
     * @param metadataPath - the path to the metadata.
     * @param titleId - the unique id of the title.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the metadata.
     * @exception TitleIngestException on failure to parse the metadata.
     */
    TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId,
            ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Updates a title from the supplied title content file path.
     *
     * @param contentPath - the path to the content.
     * @param titleId - the unique id of the title.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the content.
     * @exception TitleIngestException on failure to parse the content.
     */
    TitleIngestResult updateTitleForContent(String contentPath, Long titleId,
            ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Updates a title from the supplied title content file path and title asset Id.
     *
     * @param contentPath - the path to the content.
     * @param titleId - the unique id of the title.
     * @param titleAssetId - the asset ID of the title.
     * @param actionSource - the source of the action.
     * @return a TitleIngestResult containing the information mapped from the content.
     * @exception TitleIngestException on failure to parse the content.
     */
    TitleIngestResult updateTitleForContent(String contentPath, Long titleId, Long titleAssetId,
            ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Get the mapping information from the supplied metadata path.
     * 
     * @param metadataPath - the path to supplied metadata.
     * @return a ContentMapping containing the mapping information.
     */
    ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException;
    
    /**
     * Get the matches if any for the supplied content in the watchfolders.
     * 
     * @param contentPath - the path to supplied content.
     * @return a ContentMapping containing the mapping information.
     */
    ContentMapping getMappingForContent(String contentPath, String languageCode);
    
    /**
     * Returns the metadata path that belongs to the given package path. It is declared to throw
     * TitleIngestException, so callers must handle failure.
     */
    String getMetadataPathForPackage(String packagePath) throws TitleIngestException;

    /**
     * Returns a path string built from the destination watchfolder and the media name. Unlike the
     * lookup methods, it declares no checked exception.
     */
    String generateUnmappedContentPath(String destinationWatchfolderPath, String mediaName);

    /**
     * Returns all unmapped content for the title as TitleAssetMapping entries. It may fail with
     * TitleIngestException.
     */
    Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId)
            throws TitleIngestException;

    /**
     * Single-asset form of getUnmappedContentForTitle, narrowed by titleAssetId. It returns one
     * mapping rather than a collection.
     */
    TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long titleAssetId)
            throws TitleIngestException;

    /**
     * Get the content assets for a title.
     * 
     * @param titleId the title
     * @return the content assets that are associated with the title.
     */
    public List<Asset> getContentAssets(final Long titleId) throws TitleIngestException;
}

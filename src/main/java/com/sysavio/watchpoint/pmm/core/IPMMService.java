package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

/**
 * Entry points for content arriving at PMM (planners, program lists, metadata, assets and
 * packages) plus title nationalization. Each returns an info object describing the result.
 * Arguments are positional and several adjacent ones are Strings, so keep to the declared order.
 * In plannersArrived and programListArrived the partner name comes before the filename, which
 * differs from the Javadoc order. metadataArrived takes the partner name last. Contexts are passed
 * as Long ids, but assetArrived and packageArrived identify the partner by a String id.
 */
public interface IPMMService extends Service 
{
    /**
     * An event indicating a planner file has arrived at PMM.
     * 
     * @param planners
     *            Planners contained in the file
     * @param plannerFilename
     *            Name of the planner file
     * @param partnerName
     *            The source of the planner file -- name of the Partner
     * @param plannerLocation
     *            Fully-qualified path to this planner file
     */
    public PlannerIngestInfo plannersArrived(Collection<Planner> planners, String partnerName, String plannerFilename,
            String plannerLocation) throws PMMException;
    
    /**
     * An event indicating a title metadata file has arrived at PMM.
     * 
     * @param titlesWithMetadata
     *            Titles contained in this file
     * @param partnerName
     *            The destination of the planner file -- name of the Partner
     * @param plannerFilename
     *            Name of the planner file
     * @param plannerLocation
     *            Fully-qualified path to this planner file
     */
    public PlannerIngestInfo programListArrived(Collection<Title> titlesWithMetadata, String partnerName, 
            String plannerFilename, String plannerLocation) throws PMMException;
    
    
    /** 
     * An event indicating a metadata file has arrived at PMM.
     * 
     * @param titleProviderId providerID of the title to be updated / inserted
     * @param sourcePartnerContextID context id of the source partner of the title to be updated / inserted
     * @param isActive boolean value indicating if the title needs to be active / inactivated
     * @param filename
     *            Name of the asset file
     * @param fileLocation
     *            Fully-qualified path to this asset file
     * @param partnerName
     *            Name of the partner upon which the metadata file has arrived.
     * @return A MetadataMapInfo object describing what was done with this metadata
     * @throws PMMException
     */
    public MetadataMapInfo metadataArrived(String titleProviderId, Long sourcePartnerContextID, boolean isActive,
            String filename, String fileLocation, String partnerName) throws PMMException, TitleValidationException;
    
    
    /**
     * An event indicating an asset file has arrived at PMM.
     * 
     * @param assetId
     *            Id of this asset
     * @param assetType
     *            Type of asset. E.g: MetaXML, PNG, TIF, TTML, SPX, CC, etc.
     * @param assetSourceContextID
     *            Context id of the source of this asset
     * @param assetDestinationContextID
     *            Context id of the destination of this asset
     * @param assetFilename
     *            Name of the asset file
     * @param assetLocation
     *            Fully-qualified path to this asset file
     * @param partnerID
     *            The locally registered ID of the partner upon which
     *            the asset file arrived.
     * @return An AssetMapInfo object describing what was done with this asset
     * @throws PMMException
     */
    public AssetMapInfo assetArrived(String assetId, String assetType, Long assetSourceContextID, Long assetDestinationContextID,
            String assetFilename, String assetLocation, String partnerID) throws PMMException, TitleValidationException;
    
    /**
     * Creates a System Title from this source title metadata and adds the appropriate P0 to all the lists.
     * 
     * @param titleId
     *            Id of the title to be nationalized
     * @param language
     *            The target language to be localized.
     */
    public NationalizeTitleInfo nationalizeAndSave(Long titleId, String language, String partnerName, String tvcPath, String phypath)
            throws TitleValidationException;

    
    /**
     * Handles a package made of the listed asset ids for one source partner context. isActive has
     * the same meaning as in metadataArrived. tvcPath and phypath are passed as in
     * nationalizeAndSave. Validation failures surface as TitleValidationException and other
     * failures as PMMException.
     */
    public TitleMapInfo packageArrived(String packageId, List<String> assetIdList, Long sourcePartnerContextID, boolean isActive, String partnerId, String tvcPath, String phypath)
            throws PMMException, TitleValidationException;
}

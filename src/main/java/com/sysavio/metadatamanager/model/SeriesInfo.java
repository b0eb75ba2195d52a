package com.sysavio.metadatamanager.model;

/**
 * Holds a series document id and a season asset id as public strings, unlike Group's Long fields;
 * toString prints both.
 */
public class SeriesInfo
{

	public SeriesInfo()
	{
	}
	
	public SeriesInfo(String seriesDocumentId, String seasonAssetId)
	{
		this.seriesDocumentId = seriesDocumentId;
		this.seasonAssetId = seasonAssetId;
	}
	
	public String seriesDocumentId;
	public String seasonAssetId;
	
	@Override
	public String toString()
	{
		return "[seriesDocumentId = " + seriesDocumentId + ", seasonAssetId = " + seasonAssetId + "]";
	}
}

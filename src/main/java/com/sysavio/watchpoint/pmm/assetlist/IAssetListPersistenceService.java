package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

/**
 * Persistence contract generic over one IAssetList type L, so each implementation handles a single
 * list type. Lists can be deleted by primary key or by entity. Titles are added or removed by id
 * against a list id.
 */
public interface IAssetListPersistenceService<L extends IAssetList> extends Service {
	/**
	 * Saves an asset list
	 * @param assetList
	 * @return
	 */
	public L save(L assetList);
	
	/**
	 * Retrieves an asset list
	 * @param pk
	 * @return
	 */
	public L get(Serializable pk);
	
	/**
	 * Deletes an asset list by id
	 * @param pk
	 */
	public void delete(Serializable pk);
	
	/**
	 * Deletes an asset list
	 * @param assetList
	 */
	public void delete(L assetList);
	
	/**
	 * Adds titles to an asset list
	 * @param assetListId
	 * @param titleIds
	 */
	public void addTitles(long assetListId, List<Long> titleIds);
	
	/**
	 * Removes titles from an asset list
	 * @param assetListId
	 * @param titleIds
	 */
	public void removeTitles(long assetListId, List<Long> titleIds);
}

/*
 * Declares comparison of assets: two given Asset objects, or an asset looked up by id against a
 * named revision, against its copy, or two of its revisions. Each comparison comes both as a
 * report-returning method and as a boolean method, and the id-based ones may throw
 * SearchException.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;

public interface IAssetCompareService {

	IAssetCompareReport compareAssets(Asset t1, Asset t2);

	IAssetCompareReport compareAssetWithRevision(long id, String revision)
			throws SearchException;

	IAssetCompareReport compareAssetRevisions(long assetId, String fieldName1,
			String fieldName2) throws SearchException;

	IAssetCompareReport compareAssetWithCopy(long assetId)
			throws SearchException;

	boolean areAssetsDifferent(Asset t1, Asset t2);

	boolean isAssetDifferentFromRevision(long id, String revision)
			throws SearchException;

	boolean areAssetRevisionsDifferent(long assetId, String fieldName1,
			String fieldName2) throws SearchException;

	boolean isAssetCopyDifferent(long identity) throws SearchException;

}

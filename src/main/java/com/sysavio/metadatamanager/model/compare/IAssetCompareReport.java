/*
 * Read-only view of a comparison of two assets and its optional difference.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

public interface IAssetCompareReport {

    Asset getAsset1();

    Asset getAsset2();

    boolean isDifferent();

    IAssetDifference getDifference();
}

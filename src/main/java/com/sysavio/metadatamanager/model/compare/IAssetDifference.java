/*
 * Read-only view of one node in an asset difference tree: the two assets, their field and child
 * differences, the reference title id difference, and checks on which sides exist.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

import java.util.Collection;

public interface IAssetDifference {

    Asset getAsset1();

    Asset getAsset2();

    Collection<IFieldDifference> getFieldDifferences();

    Collection<IAssetDifference> getChildAssetDifferences();

    RefTitleIdsDifference getRefTitleIdsDifference();

    boolean isAsset1Defined();

    boolean isAsset2Defined();

    boolean hasFieldDifferences();

    boolean hasChildAssetDifferences();

    boolean hasSameChildAssets();

    boolean hasSameDescendantAssets();

    boolean hasRefTitlesDifferences();
}

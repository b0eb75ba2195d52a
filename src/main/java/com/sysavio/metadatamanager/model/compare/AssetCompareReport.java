/*
 * Holds the outcome of comparing two assets: the two assets and, when they differ, an
 * IAssetDifference describing how.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

public class AssetCompareReport
        implements IAssetCompareReport {

    private Asset asset1;
    private Asset asset2;

    private IAssetDifference difference;

    public AssetCompareReport() {}

    public AssetCompareReport(Asset asset1, Asset asset2){
       this.setAsset1(asset1);
        this.setAsset2(asset2);
    }

    @Override
    public Asset getAsset1() {
        return asset1;
    }

    public void setAsset1(Asset asset1) {
        this.asset1 = asset1;
    }

    @Override
    public Asset getAsset2() {
        return asset2;
    }

    public void setAsset2(Asset asset2) {
        this.asset2 = asset2;
    }

    @Override
    public IAssetDifference getDifference() {
        return difference;
    }

    public void setDifference(IAssetDifference difference) {
        this.difference = difference;
    }


    /**
     * A difference is signalled only by whether a difference object was set, so an attached
     * difference with no field or child entries still counts as different.
     */
    @Override
    public boolean isDifferent() {
        return difference != null;
    }

}

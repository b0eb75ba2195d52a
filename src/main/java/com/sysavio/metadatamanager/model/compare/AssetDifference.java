/*
 * Records how two assets differ as a tree. Each node holds field-level differences, differences
 * between child assets, and a difference between reference title id lists. Each child is itself an
 * IAssetDifference and may be nested further. A null asset marks the side where that asset is
 * absent, which the hasSame checks use to find children present on only one side. Collections
 * start null and are created on the first add.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

import java.util.Collection;
import java.util.HashSet;

public class AssetDifference
        implements IAssetDifference {

    private Asset asset1;
    private Asset asset2;

    private Collection<IFieldDifference> fieldDifferences;
    private Collection<IAssetDifference> childAssetDifferences;
    private RefTitleIdsDifference refTitleIdsDifference;

    public AssetDifference() {
    }

    public AssetDifference(Asset asset1, Asset asset2) {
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
    public Collection<IAssetDifference> getChildAssetDifferences() {
        return childAssetDifferences;
    }

    public void setChildAssetDifferences(Collection<IAssetDifference> childAssetDifferences) {
        this.childAssetDifferences = childAssetDifferences;
    }

    /**
     * Creates a HashSet on first use, so an element equal to one already held is dropped rather
     * than stored twice; a collection passed to the setter is used as given.
     */
    public void addChildAssetDifference(IAssetDifference childAssetDifference) {
        if (this.childAssetDifferences == null) {
            this.childAssetDifferences = new HashSet<>();
        }

        this.childAssetDifferences.add(childAssetDifference);
    }

    @Override
    public Collection<IFieldDifference> getFieldDifferences() {
        return fieldDifferences;
    }

    public void setFieldDifferences(Collection<IFieldDifference> fieldDifferences) {
        this.fieldDifferences = fieldDifferences;
    }

    public void addFieldDifference(IFieldDifference fieldDifference) {
        if (this.fieldDifferences == null) {
            this.fieldDifferences = new HashSet<>();
        }

        this.fieldDifferences.add(fieldDifference);
    }

    @Override
    public boolean isAsset1Defined() {
        return asset1 != null;
    }

    @Override
    public boolean isAsset2Defined() {
        return asset2 != null;
    }

    @Override
    public boolean hasFieldDifferences() {
        return this.fieldDifferences != null && !this.fieldDifferences.isEmpty();
    }

    @Override
    public boolean hasChildAssetDifferences() {
        return this.childAssetDifferences != null && !this.childAssetDifferences.isEmpty();
    }

    /**
     * True unless some child difference lacks asset1 or asset2, meaning that child exists on only
     * one side; with no children recorded the result is true. Example: children {both set, asset2
     * null} give false.
     */
    @Override
    public boolean hasSameChildAssets(){
        boolean containsSameAssets = true;
        if(this.childAssetDifferences != null){
            for(IAssetDifference assetDifference : this.childAssetDifferences){
                if(!assetDifference.isAsset1Defined() || !assetDifference.isAsset2Defined()){
                    containsSameAssets = false;
                    break;
                }
            }
        }

        return containsSameAssets;
    }

    /**
     * Checks this level first, then recurses into each child's own check, so a one-sided asset at
     * any depth below makes the result false; recursion goes as deep as the tree.
     */
    @Override
    public boolean hasSameDescendantAssets(){
     boolean hasSameDescendants = true;
        if(!hasSameChildAssets()){
            hasSameDescendants = false;
        }else if(this.childAssetDifferences != null) {
            for (IAssetDifference childDifference : this.childAssetDifferences) {
                if(!childDifference.hasSameDescendantAssets()){
                    hasSameDescendants = false;
                    break;
                }
            }
        }

        return hasSameDescendants;
    }

    @Override
    public RefTitleIdsDifference getRefTitleIdsDifference() {
        return refTitleIdsDifference;
    }

    public void setRefTitleIdsDifference(RefTitleIdsDifference refTitleIdsDifference) {
        this.refTitleIdsDifference = refTitleIdsDifference;
    }

    /**
     * A set RefTitleIdsDifference counts as a difference whatever its lists contain.
     */
    @Override
    public boolean hasRefTitlesDifferences() {
        return refTitleIdsDifference != null;
    }

}

package com.sysavio.metadatamanager.searchimpl.querybuilder;

/**
 * This is the ParentAssetQueryBuilder class. This is used to build queries based on fields
 * of parent assets, using its own alias for the asset table
 */
public class ParentAssetQueryBuilder extends AssetQueryBuilder {

    private String ALIAS = "parentAsset";

    @Override
    public String getAlias(){
        return ALIAS;
    }
}

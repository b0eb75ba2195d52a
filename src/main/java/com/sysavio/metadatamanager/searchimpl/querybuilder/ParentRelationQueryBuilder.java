package com.sysavio.metadatamanager.searchimpl.querybuilder;

/**
 * This is the ParentRelationQueryBuilder class. This is used to build queries based on relations
 * which are a part of a deep search  
 */
public class ParentRelationQueryBuilder extends RelationQueryBuilder {

    private static final String  ALIAS = "parentRelation";
    
    @Override
    public String getAlias() {
       return ALIAS;
    }
}

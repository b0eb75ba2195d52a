package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;

/**
 * This class will be used to build subqueries for the field revision table stored in the DB
 */
public class FieldRevisionQueryBuilder extends FieldQueryBuilder implements IQueryBuilder {
    
    /**
    * This returns the table name of the field revision table with its alias, 
    * need by other builders to implement their own query
    * @return
    */
   @Override
   public String getPartialFromClause(){
       return dbNamefinder.getTableName(FieldRevision.class) +
               QueryConstants.SPACE + ALIAS;
   }
}

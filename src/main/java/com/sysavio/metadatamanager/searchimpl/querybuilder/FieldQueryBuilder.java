package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.FieldInfo;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * This class creates sub queries for all fields in the database
 */
public class FieldQueryBuilder implements IQueryBuilder {
    
    //alias for the field table
    protected String ALIAS = "f";
    
    protected DBNameFinder dbNamefinder;

    public FieldQueryBuilder() {
        dbNamefinder = DBNameFinder.getInstance();
    }

    /**
     * This returns the table name of the field table with its alias, 
     * need by other builders to implement their own query
     * @return
     */
    public String getPartialFromClause(){
        return dbNamefinder.getTableName(Field.class) +
                QueryConstants.SPACE + ALIAS;
    }

    /**
     * This returns the condition of the given field for the field table alias
     * @param field
     * @return
     */
    public String getPartialWhereClause(FieldInfo field) {
        return field.getCondition(ALIAS);
    }
    
    @Override
    public String getAlias() {
        return ALIAS;
    }

}

/*
 * Supplies SQL fragments for the relation table: a FROM fragment pairing the table name resolved
 * by dbNamefinder with an alias, and a WHERE fragment limiting rows by their add and delete
 * revision columns. Each no-argument method delegates to its alias overload with "relation", so a
 * caller that needs another alias can pass its own.
 */
package com.sysavio.metadatamanager.searchimpl.querybuilder;

import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.search.RelationSearchKey;
import com.sysavio.metadatamanager.search.builder.IQueryBuilder;
import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.util.DBNameFinder;

/**
 * Relation Query Builder builds the from and where clauses for the relation table.
 *
 */
public class RelationQueryBuilder 
	implements IQueryBuilder 
{

    /** DB Name finder */
    protected DBNameFinder dbNamefinder = DBNameFinder.getInstance(); 
	
    /**
     * Table alias.
     */
	private static final String ALIAS = "relation";
	
	@Override
	public String getAlias() 
	{
		return ALIAS;
	}
	
	/**
	 * An empty string means this builder adds no columns to the SELECT list.
	 */
	public String getSelectProperties()
	{
	    return "";
	}

	public String getPartialFromClause()
	{
		return getPartialFromClause( getAlias() );
	}

	public String getPartialFromClause( String alias )
	{
		return dbNamefinder.getTableName( Relation.class ) + QueryConstants.SPACE + alias;
	}

	public String getPartialWhereClause()
	{
		return getPartialWhereClause( getAlias() );
	}

	/**
	 * Builds alias.addRevision <= Integer.MAX_VALUE AND alias.deleteRevision = 0, with column
	 * names taken from dbNamefinder; with the default alias this reads relation.<add column> <=
	 * 2147483647 AND relation.<delete column> = 0, so only rows whose delete revision is zero are
	 * kept.
	 */
	public String getPartialWhereClause( String alias )
	{
		StringBuilder query = new StringBuilder();
		query.append( alias + QueryConstants.PERIOD + dbNamefinder.getColumnName( Relation.class, RelationSearchKey.ADDREVISION.toString() ) + QueryConstants.SPACE + QueryOperators.LESSTHANEQUAL + QueryConstants.SPACE + Integer.MAX_VALUE + QueryConstants.SPACE + JoinOperator.AND + QueryConstants.SPACE +
				      alias + QueryConstants.PERIOD + dbNamefinder.getColumnName( Relation.class, RelationSearchKey.DELETE_REVISION.toString() ) + QueryConstants.SPACE + QueryOperators.EQUAL + QueryConstants.SPACE + 0 );
		return query.toString();
	}

}

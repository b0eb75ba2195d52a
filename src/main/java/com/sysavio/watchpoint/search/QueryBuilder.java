package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * Query builder class
 *
 */
public class QueryBuilder {

    protected QueryBuilder() {

    }

    public static QueryBuilder newInstance() {

        return new QueryBuilder();
    }

    /**
     * This method builds a count query string based on criteria passed as parameter.
     * This method can be overriden by subclasses to provide alternative
     * implementation
     *
     * @param criteria Search criteria for the query to build
     * @return Return a string with the HQL count Query
     */
    public String buildCountQuery(SearchCriteria criteria)
    {
        Entity e = null;

        for(SearchParameterBase s : criteria.getSearchList()){
            if(s instanceof Entity)
            {
                e = (Entity)s;
                break;
            }
        }

        String select = "select count(distinct " + e.getCompleteAlias() + ")";
        
        return select + 
            getFromClause(criteria) + 
            getWhereClause(criteria);
    }

    /**
     * This method builds a query string based on criteria passed as parameter.
     * This method can be overriden by subclasses to provide alternative
     * implementation
     *
     * @param criteria Search criteria for the query to build
     * @return Return a string with the HQL Query
     */
    public String buildQuery(SearchCriteria criteria)
    {

        if (criteria.getSearchList() == null || criteria.getSearchList().size() == 0)
        {
            throw new IllegalArgumentException("Criteria must not be empty");
        }

        // Build the query
        String from = getFromClause(criteria);
        String select = getSelectClause(criteria);
        String where = getWhereClause(criteria);
        String orderBy = getOrderByClause(criteria);

        return select + from + where + orderBy;

    }

    /**
     * @return The select clause of the query
     */
    public String getSelectClause(SearchCriteria criteria)
    {
        String clause = "";

        for (SearchParameterBase i : criteria.getSearchList())
        {
            if (i instanceof Entity)
            {
                if (clause.length() > 0) clause += ", ";

                clause += ((Entity)Entity.class.cast(i)).getSelectClause();
            }
        }

        return HQLQuery.SELECT_DISTINCT + " " + clause + System.getProperty("line.separator");
    }

    public String getFromClause(SearchCriteria criteria)
    {
        String clause = "";
        int count = 0;
        for (SearchParameterBase i : criteria.getSearchList())
        {
            if (! (i instanceof Entity || i instanceof Association)) throw new RuntimeException("Criteria must contain only entities or associations");

            // associations contribute nothing to the from clause
            if(i instanceof Association) {
                continue;
            }

            Entity p = Entity.class.cast(i);
            if (clause.length() > 0) clause += ", ";
            clause += p.getPartialFromClause(count++);
        }

        clause = HQLQuery.FROM + clause + System.getProperty("line.separator");
        return clause;

    }

    public String getWhereClause(SearchCriteria criteria)
    {
        String clause = "";
        for (SearchParameterBase i : criteria.getSearchList())
        {
            if (!(i instanceof Entity || i instanceof Association))
            {
                    throw new RuntimeException("Criteria must contain only entities or associations");
            }

            SearchParameter p = SearchParameter.class.cast(i);
            String c = p.getPartialWhereClause();

            if (c.trim().length() > 0)
            {
                if (clause.length() > 0) clause += System.getProperty("line.separator") + "\t" + HQLQuery.AND;
                clause += c;
            }
        }

        if (clause.length() > 0) clause = HQLQuery.WHERE + clause + System.getProperty("line.separator");
        return clause;
    }

    /**
     * @return The order by clause of the first entity that provides one
     */
    public String getOrderByClause(SearchCriteria criteria)
    {
        String clause = "";        
        for (SearchParameterBase i : criteria.getSearchList())
        {
            if (i instanceof Entity)
            {
               Entity e = Entity.class.cast(i);
               clause += (e.getPartialOrderByClause());
               if(clause.trim().length() > 0) break;
            }
        }

        if (clause.length() > 0) clause = HQLQuery.ORDERBY + clause;
        return clause;
    }
}

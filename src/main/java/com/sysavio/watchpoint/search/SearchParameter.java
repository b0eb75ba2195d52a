package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SortingOrder;

/**
 * This is a wrapper class that wraps actual fields or criteria into a SearchParameter class
 *
 */
public class SearchParameter extends SearchParameterBase {

    // The wrapped parameter
    protected SearchParameterBase parameter;

    // Needed to determine what type of conjunction will be used to
    // join this search paremeter to the parameters in the searchlist
    protected boolean isConjunction = true;

    /**
     * Operator for performing the predicate
     */
    private SearchOperator operator = null;

    /**
     * Constructor - protected scope because we don't want to be able to
     * construct without a SearchParameterBase in package scope
     *
     * @param name Key to identify the search parameter
     */
    protected SearchParameter(String name)
    {
        super(name, SearchType.STRING, false);
    }

    /**
     * Constructor. This class is basically a wrapper for SearchParameterBase and many
     * fields and functions are delegated to the actual parameter variable
     * 
     * @param parameter The actual SearchParameterBase we are composing
     */
    public SearchParameter(SearchParameterBase parameter)
    {
        super(parameter.getFieldName());
        this.parameter = parameter;
    }

 
    /**
     * Retuns the parameter we decorate
     * @return
     */
    public SearchParameterBase getDecoratedParameter()
    {
        return this.parameter;
    }

    /**
     * Get the predicate
     */
    @Override
    public String getPredicate()
    {
        return this.parameter.getPredicate();
    }

    /**
     * @return the objectCount
     */
    public int getObjectCount()
    {
        return this.objectCount;
    }

    /**
     * @param count the count to set
     */
    public void setObjectCount(int count)
    {
        this.objectCount = count;
    }

    /**
     * Returns the column alias to be used for this parameter in the HQL query
     * @return
     */
    @Override
    public String getAlias()
    {
        return this.alias;
    }

    /**
     * Set column alias for this parameter
     * @param alias The column alias
     */
    public void setAlias(String alias)
    {
        this.alias = alias;

    }

    /**
     * @return the conjunction
     */
    public boolean isConjunction()
    {
        return isConjunction;
    }

    /**
     * @param isConjunction the conjunction to set
     */
    public void setConjunction(boolean isConjunction)
    {
        this.isConjunction = isConjunction;
    }

    /**
     * Get the from clause for the actual entity
     */
    @Override
    public String getPartialFromClause(int count)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return The full name of the field, consisting of an alias concatenated with a count
     */
    public String getCompleteAlias()
    {
        return this.alias + this.objectCount;
    }

    @Override
    public String getFieldName()
    {
        if(this.parameter != null)
        {
            return this.parameter.getFieldName();
        } else
            return super.getFieldName();
    }

    @Override
    public String getSortingColumn()
    {
        if ((parameter instanceof SortParameter))
            return this.parameter.getSortingColumn();
        else
            throw new RuntimeException("This is not a sort parameter");
    }

    @Override
    public SortingOrder getSortingOrder()
    {
        if ((parameter instanceof SortParameter))
            return this.parameter.getSortingOrder();
        else
            throw new RuntimeException("This is not a sort parameter");
    }
    

    /**
     * This method generates the portion of the order by clause
     * @return The portion of the order by clause based on this parameter
     */
    public String getPartialOrderByClause()
    {
        if((this.parameter instanceof SortParameter))
        {
            String order = (this.getSortingOrder() == SortingOrder.ASCENDING)? " ASC": " DESC";
            return this.getSortingColumn() + order;
        } else
            throw new RuntimeException("This is not a sort parameter");
    }

    /**
     * @return The portion of the where clause for the wrapped parameter
     */
    @Override
    public String getPartialWhereClause()
    {
        String property = this.parameter.getFieldName();
        String predicate = this.parameter.getPredicate();
        return this.getCompleteAlias() + "." + property + " " + predicate;

    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(SearchOperator operator)
    {
        this.operator = operator;
    }

    /**
     * @return the operator
     */
    public SearchOperator getOperator()
    {
        return operator;
    }
}

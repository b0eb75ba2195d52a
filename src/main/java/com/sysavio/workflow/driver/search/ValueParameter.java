package com.sysavio.workflow.driver.search;

/**
 * This parameter specified a particular value a field has to match to be considered
 *
 */
public class ValueParameter extends SearchParameterBase
{
    /**
     * Value the field has to match
     */
    private Object value = null;


    /**
     * Operator for performing the predicate
     */
    private SearchOperator operator = null;

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     * @param name Name of the field
     */
    public ValueParameter(String name)
    {
        this(name, SearchType.STRING, SearchOperator.EQUAL);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     * @param name Name of the field
     * @param type SearchType of this parameter
     */
    public ValueParameter(String name, SearchType type)
    {
        super(name, type);
        this.setOperator(SearchOperator.EQUAL);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     *
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param isVariable "True" if this is a custom field parameter
     */
    public ValueParameter(String name, SearchType type, boolean isVariable) {
        super(name, type, isVariable);
        this.setOperator(SearchOperator.EQUAL);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     *
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param isVariable "True" if this is a custom field parameter
     * @param value Value for the search criteria
     */
    public ValueParameter(String name, SearchType type, boolean isVariable, Object value) {
        super(name, type, isVariable);
        this.setOperator(SearchOperator.EQUAL);
        this.setValue(value);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     * @param name Name of the field
     * @param type The type of the value
     * @param operator The search operator
     */
    public ValueParameter(String name, SearchType type, SearchOperator operator)
    {
        this(name, type, null, operator);
    }

    /**
     * Constructor, sets the field name, type and value
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param value Value the field must match
     */
    public ValueParameter(String name, SearchType type, Object value)
    {
        super(name, type);
        this.setValue(value);
        this.setOperator(SearchOperator.EQUAL);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     *
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param isVariable "True" if this is a custom field parameter
     * @param operator The search operator
     */
    public ValueParameter(String name,
        SearchType type, boolean isVariable, SearchOperator operator)
    {
        super(name, type, isVariable);
        this.setOperator(operator);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     *
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param value Value the field must match
     * @param operator The search operator
     */
    public ValueParameter(String name,
        SearchType type, Object value, SearchOperator operator)
    {
       this(name, type, false, value, operator);
    }

    /**
     * Constructor, sets field name and type contained in FilterParameter.SearchType
     *
     * @param name Name of the field
     * @param type SearchType of this parameter
     * @param isVariable "True" if this is a custom field parameter
     * @param value Value for the search criteria
     * @param operator The search operator
     */
    public ValueParameter(String name,
        SearchType type, boolean isVariable, Object value, SearchOperator operator)
    {
            super(name, type, isVariable);
            this.value = value;
            this.setOperator(operator);
    }


    /**
     * Get the value the field must match
     * @return
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Set the value of the parameter
     */
    public void setValue(Object value) {

        this.value = value;
    }

    /**
     * @return the operator
     */
    public SearchOperator getOperator()
    {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(SearchOperator operator)
    {
        if ((operator == SearchOperator.IN) 
        		|| (operator == SearchOperator.NOTIN) 
        		|| ((operator == SearchOperator.LIKE) 
        				&& (this.getFieldType() != SearchType.STRING)))
        {
            throw new java.lang.RuntimeException("Search operator is invalid: " + operator);
        }
        this.operator = operator;
    }

    @Override
    public String getPredicate()
    {
        if (this.value == null && this.getOperator() == SearchOperator.EQUAL)
            return " is null";
        else if (this.value == null && this.getOperator() == SearchOperator.NOTEQUAL)
            return " is not null";
        else
        {
            String operator = getOperatorString();
            // Inside the quoted literals a quote of the value is doubled.
            String value = String.valueOf(this.value).replace("'", "''");

            if (SearchOperator.EQUAL == this.getOperator() &&
                this.getFieldType() == SearchType.STRING)
                return operator + "'" + value + "'";
            else if (SearchOperator.NOTEQUAL == this.getOperator() &&
                this.getFieldType() == SearchType.STRING)
                return operator + "'" + value + "'";
            else if (SearchOperator.LIKE == this.getOperator() &&
                this.getFieldType() == SearchType.STRING)
                return operator + "'%" + value + "%'";
            else if (this.getFieldType() == SearchType.DATE)
                return operator + "to_date('" + value + "','" + DATE_FORMAT + "' )";
            else if (SearchOperator.STARTSWITH == this.getOperator() &&
                this.getFieldType() == SearchType.STRING)
                return operator + "'" + value + "%'";
            else if (SearchOperator.ENDSWITH == this.getOperator() &&
                    this.getFieldType() == SearchType.STRING)
                    return operator + "'%" + value + "'";
            else if (SearchOperator.CONTAINS == this.getOperator() &&
                    this.getFieldType() == SearchType.STRING)
                    return operator + "'%" + value + "%'";
            else if (SearchOperator.ISEMPTY == this.getOperator() &&
                    this.getFieldType() == SearchType.STRING)
                    return " is null";
            else if (SearchOperator.ISNOTEMPTY == this.getOperator() &&
                    this.getFieldType() == SearchType.STRING)
                    return " is not null";
            else
                return operator + this.value;
        }
    }

    /**
     *
     * @return The operator that this parameter will use in its predicate, or null if it is not recognized
     */
    private String getOperatorString()
    {
        switch (this.operator)
        {
            case EQUAL:
                return " = ";
            case GREATERTHAN:
                return " > ";
            case LESSTHAN:
                return " < ";
            case NOTEQUAL:
                return " != ";
            case LIKE:
                return " LIKE ";
            case GREATERTHANEQUAL:
                return " >= ";
            case LESSTHANEQUAL:
                return " <= ";
            case STARTSWITH:
            case ENDSWITH:
            case CONTAINS:
            case ISEMPTY:
            case ISNOTEMPTY:
                return " LIKE ";
            default:
                return null;
        }
    }
}

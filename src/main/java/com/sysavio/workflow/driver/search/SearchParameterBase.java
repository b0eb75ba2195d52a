package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.util.SortingOrder;

import org.apache.log4j.Logger;

/**
 * This is the base class for all search parameters
 *
 */
public abstract class SearchParameterBase {
    protected static final Logger logger = Logger.getLogger(SearchParameterBase.class);

    /** Property corresponding to the value column in search tables (param_value)
     */
    private static final String VALUE_PROPERTY = "value";

    /**
     * This is the process instance alias prefix.
     */
    public static final String PROCESS_ALIAS = "process";

    /**
     * This is the workflow template alias.
     */
    public static final String WORKFLOW_TEMPLATE_ALIAS = "template";

    /**
     * This is the token alias.
     */
    public static final String TOKEN_ALIAS = "token";

    /**
     * Name of the field this parameter refers to
     */
    protected String fieldName = null;

    /**
     * SearchType of this parameter
     */
    protected SearchType fieldType = null;

    /**
     * True if this parameter refers to a variable (custom) field and false if
     * it refers to a standard Token field.
     */
    protected boolean varInstance;

    /**
     * Alias to be used in HQL for this parameter
     */
    protected String alias = null;

    /**
     * Relative position of parameter in criteria
     */
    protected int objectCount;

    /**
     * indicates the order of sort by criteria if this parameter is for sorting.
     */
    protected SortingOrder sortingOrder;

    /**
     * default date format
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * SearchParameter Constructor, sets field name to passed name and type to text
     * @param name The name of the field
     */
    protected SearchParameterBase(String name)
    {
        this(name, SearchType.STRING);
    }

    /**
     * SearchParameter Constructor, sets field name to passed name
     * @param name Field name
     * @param fieldType SearchType of this parameter
     */
    protected SearchParameterBase(String name, SearchType fieldType)
    {
        this(name, fieldType, false);
    }

    /**
     * Full constructor with variable instance flag
     *
     * @param name Field name
     * @param fieldType SearchType of this parameter
     * @param varInstance True if this is a custom parameter
     */
    protected SearchParameterBase(String name, SearchType fieldType, boolean varInstance)
    {
        this.fieldName = name;
        this.fieldType = fieldType;
        this.varInstance = varInstance;
    }

    /**
     * @return True if this is a variable instance parameter
     */
    public boolean isVarInstance()
    {
        return varInstance;
    }

    /**
     * @param varInstance Whether this parameter is for a variable (custom) field
     */
    public void setVarInstance(boolean varInstance)
    {
        this.varInstance = varInstance;
    }

    /**
     * @return SearchType of this parameter
     */
    public SearchType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(SearchType type)
    {
        this.fieldType = type;
    }

    /**
     * @return Returns the alias that will be used in the from clause and to refer to class fields.
     */
    public String getAlias()
    {
        return this.alias;
    }

    /**
     * Sets the alias for this parameter that will be used in the from clause and
     * to refer to class fields.
     * @param alias The alias
     */
    void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * Sets the field name property
     * @param fieldName The field name
     */
    void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * Get field name property
     * @return field name value
     */
    public String getFieldName()
    {
        return this.fieldName;
    }

    /**
     * @return the sortingOrder
     */
    public SortingOrder getSortingOrder()
    {
        return sortingOrder;
    }

    /**
     * @param sortingOrder the sortingOrder to set
     */
    public void setSortingOrder(SortingOrder sortingOrder)
    {
        this.sortingOrder = sortingOrder;
    }

    /**
     * This function will return the partial from clause that refers to the variable
     * instance tables. If this is not a variable instance, the empty string will be
     * returned.
     * @return
     */
    public String getPartialFromClause(int count)
    {
        this.objectCount = count;

        String fromClause = "";

        if (this.isVarInstance())
        {
            String varType = getVariableInstanceType();
            this.alias = varType.toLowerCase() + this.objectCount;
            
            // Sorting parameters use a left outer join instead of an inner join
            if (this instanceof SortParameter)
            {
                fromClause = " Left Outer Join process.variables "
                    + this.alias + " With " + this.alias + ".name = '" + this.fieldName
                    + "' AND " + this.alias + ".tokenVariableMap is not null"
                    +" AND " + this.alias+".classType='" + getVariableClassType() + "'";
            }
            else
                fromClause = varType + " " + this.alias;            
        }
        else
        {
            if (this.fieldName.equals("tokenstatus"))
                fromClause = "CustomToken token" + this.objectCount;
            else
                this.alias = PROCESS_ALIAS;
        }

        return fromClause;
    }

    /**
     * Get VariableInstanceType
     * @return variableInstanceType for a search query
     */
    protected String getVariableInstanceType()
    {
        if (!isVarInstance ())
        {
            logger.error("Invalid search parameter, cannot return variableInstanceType for non-variableInstances.");
            return null;
        }

        return getVarInstanceTypeFromSearchType();
    }

    /**
     * Returns variable type based on the entity search table types.
     * @return
     */
    private String getVarInstanceTypeFromSearchType() {

        switch (this.fieldType)
        {
            case STRING:
                return "StringInstance";
            case NUMERIC:
                return "LongInstance";
            case DATE:
                return "DateInstance";
            default:
                return null;
        }
    }

    /**
     * Returns classType for the SearchType
     * @return
     */
    private String getVariableClassType() {
        switch (this.fieldType)
        {
            case STRING:
                return "S";
            case NUMERIC:
                return "O";
            case DATE:
                return "D";
            default:
                return null;
        }
    }

    /**
     * This method will get the column for sorting parameter by checking its type.
     * @return The column name for column sorting be it a standard token column or a custom column.
     */
    public String getSortingColumn()
    {
        if(this.sortingOrder == null)
            throw new java.lang.RuntimeException("Invalid attempt at getting sorting column for not sorting paramter " + this.fieldName + ".");

        // standard token parameter
        if(!this.isVarInstance())
            return fieldName;

        // custom token parameter but not a sorting parameter
        if (!(this instanceof SortParameter))
            return VALUE_PROPERTY;

        // custom token parameter and sorting parameter
        switch (fieldType)
        {
            case STRING:
                return "stringVal";
            case NUMERIC:
                return "doubleVal";
            case DATE:
                return "dateVal";
            default:
                return null;
        }
    }

    /**
     * Gets the portion of the where clause that refers to this parameter
     * @return
     */
    public String getPartialWhereClause()
    {
        String whereClause = "";
        if (this instanceof OrParameterMap) {
            return getPredicate();
        }

        if (this.isVarInstance() && !(this instanceof SortParameter))
        {
            String varType = getVariableInstanceType();
            String alias = varType.toLowerCase() + this.objectCount;

            whereClause = whereClause + PROCESS_ALIAS + " =" + alias + ".processInstance";
            whereClause = whereClause + " AND " + alias + ".name = '" + this.fieldName + "'";
            whereClause = whereClause + " AND " + alias + ".value " + this.getPredicate();

            whereClause = whereClause + " AND " + alias + ".tokenVariableMap is not null";
        }
        else
        {
            if (this.fieldName.equals("AccessLevel"))
                whereClause = whereClause + WORKFLOW_TEMPLATE_ALIAS + ".protectionKeys.id " + this.getPredicate();
            else
            {
                if (this.fieldName.equals("tokenstatus"))
                {
                    whereClause = whereClause + PROCESS_ALIAS + ".id = " + TOKEN_ALIAS + this.objectCount +  ".processInstance";
                    whereClause = whereClause + " AND " + TOKEN_ALIAS + this.objectCount + "." + "status" + getStatusPredicate();
                }
            else if (!(this instanceof SortParameter))
            {
                if (this.fieldName.equals("status"))
                    whereClause = whereClause + PROCESS_ALIAS + "." + this.fieldName + getStatusPredicate();
                else
                    whereClause = whereClause + PROCESS_ALIAS + "." + this.fieldName + this.getPredicate();
            }
            }
        }

        return whereClause;
    }

    private String getStatusPredicate() {

        if (this instanceof RangeParameter)
            throw new java.lang.RuntimeException("Status cannot be searched using a RangeParameter");
        else if (this instanceof ListParameter)
        {
            ListParameter listParam = new ListParameter("status");
            for (Object obj : ((ListParameter)this).getValues())
            {
                String status = obj.toString();
                listParam.setFieldType(SearchType.NUMERIC);
                // ACTIVE covers CREATED, RUNNING and BUSY
                if ("ACTIVE".equals(status))
                {
                    listParam.addValue(0);
                    listParam.addValue(1);
                    listParam.addValue(7);
                }
                else
                    listParam.addValue(getOrdinal(status));
            }

            return listParam.getPredicate();
        }
        else
        {
            ListParameter listParam = new ListParameter("status");
            String status = ((ValueParameter)this).getValue().toString();
            listParam.setFieldType(SearchType.NUMERIC);

            if ("ACTIVE".equals(status))
            {
                    listParam.addValue(0);
                    listParam.addValue(1);
                    listParam.addValue(7);
            }
            else
                listParam.addValue(getOrdinal(status));

            return listParam.getPredicate();
        }
    }

    private int getOrdinal(String status)
    {
       if ("CREATED".equalsIgnoreCase(status))
               return 0;

       if ("RUNNING".equalsIgnoreCase(status))
               return 1;

       if ("ERROR".equalsIgnoreCase(status))
               return 2;

       if ("PAUSED".equalsIgnoreCase(status))
               return 3;

       if ("QUEUED".equalsIgnoreCase(status))
               return 4;

       if ("CANCELLED".equalsIgnoreCase(status))
               return 5;

       if ("COMPLETED".equalsIgnoreCase(status))
               return 6;

       if ("BUSY".equalsIgnoreCase(status))
               return 7;

       if ("BRANCHED".equalsIgnoreCase(status))
           return 8;


       throw new IllegalArgumentException(status);
    }

    /**
     * Get the predicate for the parameter
     * @return Predicate for the parameter
     */
    public abstract String getPredicate();


    @Override
    public int hashCode() {

        return this.fieldName.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SearchParameterBase other = (SearchParameterBase) obj;
        if (fieldName == null)
        {
            if (other.fieldName != null) return false;
        }
        else if (!fieldName.equals(other.fieldName)) return false;
        return true;
    }



}

package com.sysavio.workflow.driver.search;

/**
 * SearchOperator enum
 *
 */
public enum SearchOperator 
{
	/**
	 * equal
	 */
	EQUAL, 
	
	/**
	 * less than
	 */
	LESSTHAN, 
	
	/**
	 * greater than
	 */
	GREATERTHAN, 
	
	/**
	 * not equal
	 */
	NOTEQUAL, 
	
	/**
	 * like
	 */
	LIKE, 
	
	/**
	 * not in
	 */
	NOTIN("not in"), 
	
	/**
	 * in
	 */
	IN, 
	
	/**
	 * greater than or equal
	 */
	GREATERTHANEQUAL, 
	
	/**
	 * less than or equal
	 */
	LESSTHANEQUAL, 
	
	/**
	 * starts with
	 */
	STARTSWITH, 
	
	/**
	 * ends with
	 */
	ENDSWITH, 
	
	/**
	 * is empty
	 */
	ISEMPTY, 
	
	/**
	 * is not empty
	 */
	ISNOTEMPTY, 
	
	/**
	 * contains
	 */
	CONTAINS;
	
    /**
     * the key of search operator
     */
    protected String key;

    /**
     * constructor of SearchOperator
     * 
     * @param key the key of search operator
     */
    SearchOperator(String key) 
    {
        this.key = key;
    }

    /**
     * constructor of SearchOperator
     */
    SearchOperator() { }

    /**
     * @return the key, or the name if no key is set
     */
    @Override
    public String toString() 
    {
        if (key != null && key.length() != 0)
            return key;
        return name();
    }
}

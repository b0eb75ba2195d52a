/*
 * Builds an Oracle xmlexists clause that tests whether a boolean field's string value equals the
 * predicate's right-hand value. Equal and not-equal produce the same clause, and negation comes
 * only from the predicate's not flag in comparison().
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

/**
 * Responsible for handling condition clauses against boolean values
 *
 */
public class BooleanConditionBuilder extends ConditionBuilder {
    public BooleanConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	@Override
	protected String equal()
	{
		return buildCondition();
		
	}

	@Override
	protected String notEqual()
	{
		return buildCondition();
	}
	
	private String buildCondition()
	{
		StringBuffer condition = new StringBuffer();
		condition.append("xmlexists('$p");
		String xpathTail = getXpathTail();

		String customCriteria = "";
		
		String xpathMinusTail;
		// Custom fields use their own xpath, and the field-name criterion is joined with "and"
		// ahead of the value test inside the brackets.
		if(isCustomField()){
	    	xpathMinusTail = getCustomFieldXpath();
	    	
	    	customCriteria = getCustFieldName() + " and ";
		}
	    else{
	    	xpathMinusTail = getXpathMinusTail();
	    }
		
		condition.append(escapeLiteral(xpathMinusTail));
		condition.append("[");
		condition.append(escapeLiteral(customCriteria));
		condition.append("fn:string(");
		condition.append(escapeLiteral(xpathTail));
		condition.append(")=\"");
		// Not escaped, since comparison() only ever returns "true" or "false".
		condition.append(comparison());
		condition.append("\"]");
		condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();   
	}

	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Compute the comparison value depending on whether exclusion operators
     * used or not.
     * 
     * @return does the <code>Boolean</code> value match.
     */
    private String comparison() {
    	PredicateRightValue prv = (PredicateRightValue)predicate;
    	
        // Only the first right-hand value is read. parseBoolean ignores case, so "TRUE" gives true
        // and any other text gives false; with the not flag set, "TRUE" yields "false".
        boolean rhsValue = Boolean.parseBoolean((String) prv.getValue().get(0));
        
        if (prv.getNot()) {
            return Boolean.toString(!rhsValue);
        }
        return Boolean.toString(rhsValue);
    }
	
}

package com.sysavio.metadatamanager.search.assetconditionbuilder.pg;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetStringConditionBuilder;

public class PgAssetStringConditionBuilder extends AssetStringConditionBuilder {

	public PgAssetStringConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	/**
	 * XPath 1.0 has no upper-case function, so the letters of the value are translated to their
	 * upper case in the text.
	 */
	@Override
	protected String upperCase(String path) {
		return "translate(" + path + "," + getRhsValue(0).toLowerCase() + "," + getRhsValue(0).toUpperCase() + ")" ; 
	}
	
	protected String containsHelper(String operator) {
		StringBuffer condition = new StringBuffer();
		condition.append("contains(");
		String xpath = super.getXpath();
		if (!xpath.contains("text()") && !xpath.contains("@"))xpath = xpath + "/text()";
		condition.append(xpath);
		condition.append(", ");
		condition.append(getRhsValue(0));
		condition.append(")");
		condition.append(operator);
		condition.append(" 0");
		return condition.toString();
	}
	
	/** Adds a text() node selection at the end of the path so that the case sensitive choice works
	 * with the substring operator.
	 */
	@Override
	protected String endsWith() {
		String xpath = getXpath();
		/**  add /text() at the end to reduce the tree operation to only surrounding tag contents */
		if (!xpath.contains("text()") && !xpath.contains("@"))xpath = xpath + "/text()";
		
		// the value is quoted, the two quotes don't count towards its length
		int valueLength = getRhsValue(0).length() - 2;
		StringBuffer condition = new StringBuffer();
		condition.append("substring(").append(xpath);
		condition.append(", string-length(").append(xpath).append(") + 1 - ").append(valueLength).append(", ").append(valueLength).append(") =");
		condition.append(getRhsValue(0));
		return condition.toString();
	}
}

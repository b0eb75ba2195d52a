package com.sysavio.metadatamanager.assetkey;

public class IndexInfoUtil {

	/**
	 * Builds an xpath from the quoted field names of an index column expression;
	 * the json operators between them are dropped.
	 * @param indexFieldName: full index field name 
	 */
	public static String getXpathFromIndexFieldName(String indexFieldName){
		String xpath = "";
	
		// Takes the first quoted text of each ")"-separated piece; a piece without one, such as a
		// plain column, adds nothing. For example, "((keys -> 'cc'::text) ->> 'type'::text)" gives
		// "/cc/type".
		String[] toks = indexFieldName.split("\\)");
		
		StringBuilder sb = new StringBuilder();
		
		for(String tok : toks){
			String[] tmp = tok.split("'");
			if(tmp.length > 1){
				sb.append("/");
				sb.append(tmp[1]);
			}
		}
		xpath = sb.toString();
	
		return xpath;
	}
	
}

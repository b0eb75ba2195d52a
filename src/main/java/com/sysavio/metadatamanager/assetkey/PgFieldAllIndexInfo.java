/*
 * Reads the database's index metadata for mdm_asset_identifier and sorts the indexes into unique
 * and non-unique maps from index name to a list of xpaths, one for each indexed column. The maps
 * are static, so all instances and calls share them: each getAllIndexes call clears them and
 * refills them from scratch. The document_id and asset_id columns are skipped, which leaves only
 * the JSON key paths.
 */
package com.sysavio.metadatamanager.assetkey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;

public class PgFieldAllIndexInfo implements Work {


	private static final String TABLE_IS_NOT_UNIQUE = "NON_UNIQUE";
	public static String UNIQUE_INDEX = "unique";
	private static final String NON_UNIQUE_INDEX = "non_unique";
	private static final String TABLE_INDEX_NAME = "INDEX_NAME";//constant needs to hold column label...
	private static final String TABLE_COLUMN_NAME = "COLUMN_NAME";
	
	/**
	 * Keyed by UNIQUE_INDEX and NON_UNIQUE_INDEX; getAllIndexes returns this same shared object,
	 * not a copy.
	 */
	static Map<String, Map<String, List<String>>> allIndexFieldsMap = new HashMap<String, Map<String, List<String>>>();
	static Map<String, List<String>> uniqueIndexFieldMap = new HashMap<String, List<String>>();
	static Map<String, List<String>> nonUniqueIndexFieldMap = new HashMap<String, List<String>>();


	@Override
	public void execute(Connection connection) throws SQLException {
		getAllIndexes(connection);
	}

	public static Map<String, Map<String, List<String>>> getAllIndexes(final Connection connection) throws SQLException {

		DatabaseMetaData dbmd = connection.getMetaData();

		// With unique set to false the driver lists non-unique indexes as well; the maps are
		// cleared only after the metadata query opens.
		try (ResultSet indexList = dbmd.getIndexInfo(null, null, IdDAO.assetKeyTable, false, false)) {
			clearTheMaps();
			while (indexList.next()) {										
				String indexAlias = indexList.getString(TABLE_INDEX_NAME);			

				String indexFieldName = indexList.getString(TABLE_COLUMN_NAME);
				if(indexFieldName.equalsIgnoreCase(IdDAO.documentIdColumn) || indexFieldName.equalsIgnoreCase(IdDAO.assetIdColumn)) {
					continue;
				}
				// The NON_UNIQUE column is true for non-unique indexes, hence the negation.
				boolean isUniqueIndex = !indexList.getBoolean(TABLE_IS_NOT_UNIQUE);
				addIntoMap(isUniqueIndex ? uniqueIndexFieldMap : nonUniqueIndexFieldMap, indexAlias, indexFieldName);
			}//end while
		}
		allIndexFieldsMap.put(UNIQUE_INDEX, uniqueIndexFieldMap);
		allIndexFieldsMap.put(NON_UNIQUE_INDEX, nonUniqueIndexFieldMap);
		return allIndexFieldsMap;
	}
	
	private static  void clearTheMaps(){
		uniqueIndexFieldMap.clear();
		nonUniqueIndexFieldMap.clear();
		allIndexFieldsMap.clear();
		
	}

	/**
	 * A multi-column index gets one xpath per column, in the order the metadata rows arrive.
	 */
	private static void addIntoMap(Map<String, List<String>> fieldMap, String indexAlias, String indexFieldName){
		if(!fieldMap.containsKey(indexAlias)){
			List<String> fieldsList = new ArrayList<String>();					
			fieldMap.put(indexAlias, fieldsList);
		}
		String xpath = IndexInfoUtil.getXpathFromIndexFieldName(indexFieldName);
		fieldMap.get(indexAlias).add(xpath);
	}	

	/**
	 * Holds whatever the last execute or getAllIndexes call loaded, and is empty before the first.
	 */
	public Map<String, Map<String, List<String>>> getAllIndexFieldsMap() {
		return allIndexFieldsMap;
	}	

}

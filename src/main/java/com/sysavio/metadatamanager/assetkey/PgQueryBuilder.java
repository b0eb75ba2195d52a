/*
 * Builds the SQL used by IdDAO against mdm_asset_identifier, taking table and column names from
 * IdDAO's static fields. Most methods return a builder that IdDAO renders with build() and binds
 * with one value or a criteria value list. getJsonPath turns an xpath into a PostgreSQL JSON
 * operator chain, which the group-by query and the index creation call both use.
 */
package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.sql.AbstractSQLBuilder;
import com.sysavio.metadatamanager.sql.DeleteBuilder;
import com.sysavio.metadatamanager.sql.InsertBuilder;
import com.sysavio.metadatamanager.sql.SelectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PgQueryBuilder {
	
	private PgQueryBuilder() {}
	
	public static AbstractSQLBuilder getAssetUniquenessQuery(SearchCriteria criteria) {
		SelectBuilder selectBuilder = new SelectBuilder();
		// Selects a constant because the caller only tests whether any row exists.
		selectBuilder.column("1");
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.where(criteria);
		return selectBuilder;
	}
	
	public static AbstractSQLBuilder getDocumentIdQuery(SearchCriteria criteria) {
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column(IdDAO.documentIdColumn);
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.where(criteria);
		return selectBuilder;
	}
	
	/**
	 * Wraps the criteria query as an IN subquery on document_id and returns each matching
	 * mdm_metadata document as XML text.
	 */
	public static AbstractSQLBuilder getFullDocumentQuery(SearchCriteria criteria) {
		final String keysAlias = "k";
		final String mdmAlias = "mdm";
		SelectBuilder subQuery = new SelectBuilder();
		subQuery.column(keysAlias + "." + IdDAO.documentIdColumn);
		subQuery.from(IdDAO.assetKeyTable + " " + keysAlias);
		subQuery.where(criteria);
		
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column("XMLSERIALIZE(content " +mdmAlias +".document as text) \r\n");
		selectBuilder.from("mdm_metadata " + mdmAlias +"\r\n");
		selectBuilder.where(mdmAlias + ".document_id in (" + subQuery.toString() + ")");
		return selectBuilder;
	}
	
	/**
	 * Three columns in the order IdDAO.saveKeys binds them: document_id, asset_id, keys.
	 */
	public static AbstractSQLBuilder getInsertAssetKeyQuery() {
		InsertBuilder insertBuilder = new InsertBuilder();
		insertBuilder.table(IdDAO.assetKeyTable);
		insertBuilder.column(IdDAO.documentIdColumn);
		
		insertBuilder.column(IdDAO.assetIdColumn);
		insertBuilder.column(IdDAO.keysJsonColumn);
		return insertBuilder;
	}
	
	public static AbstractSQLBuilder getDeleteAssetKeyByDocumentIdQuery() {
		DeleteBuilder deleteBuilder = new DeleteBuilder();
		deleteBuilder.from(IdDAO.assetKeyTable);
		// The ?0 placeholder takes the single value IdDAO passes when it runs the query.
		deleteBuilder.where(new StringBuilder(IdDAO.documentIdColumn).append(" = ?0").toString());
		return deleteBuilder;
	}
	
	public static AbstractSQLBuilder getDeleteAssetKeyByAssetIdQuery() {
		DeleteBuilder deleteBuilder = new DeleteBuilder();
		deleteBuilder.from(IdDAO.assetKeyTable);
		deleteBuilder.where(IdDAO.assetIdColumn + " = ?0");
		return deleteBuilder;
	}
	
	/**
	 * Groups the rows by each path's value and keeps groups with more than one row, so each result
	 * row's array_agg lists the asset ids that share all those key values.
	 */
	public static AbstractSQLBuilder getDuplicateAssetIdQuery(Collection<String> ttvPaths){
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column("array_agg(asset_id)");
		selectBuilder.column("count(*)");
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.having("count(*) > 1");
		for(String xpath: ttvPaths) {
			String jsonPath = getJsonPath(xpath);
			selectBuilder.groupBy(jsonPath);
			// Adds a having condition per path so that rows with an empty string at that path are
			// not reported as duplicates.
			selectBuilder.having(new StringBuilder(new StringBuilder(jsonPath).append(" != ''").toString()).toString());
		}
		return selectBuilder;
	}
	
	private static String encodeField(String value, boolean isForSql) {
		String quoted = escapeLiteral(value);
		// For SQL that is itself placed inside a string literal, quotes are escaped twice and
		// doubled around the value: "cc" becomes ''cc'', and O'x becomes ''O''''x''.
		return isForSql ? "''" + escapeLiteral(quoted) + "''" : "'" + quoted + "'";
	}

	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * construct the query part of json path from xpath. e.g. xpath "/cc/volume_label/secondaryIdentifier/type" 
	 * is converted to keys->'cc'->'volume_label'->'secondaryIdentifier'->>'type'
	 */
	public static String getJsonPath(String xpath) {
		return getJsonPath(xpath, false);
	}
	
	/**
	 * construct the query part of json path from xpath. e.g. xpath "/cc/volume_label/secondaryIdentifier/type" 
	 * is converted to keys->'cc'->'volume_label'->'secondaryIdentifier'->>'type' when isForSql has value "false";
	 * when it is "true" the quotes are doubled for use inside a sql string literal.
	 */
	public static String getJsonPath(String xpath, boolean isForSql) {
		StringBuilder sb = new StringBuilder();
			
		// A leading slash yields an empty first token; it is skipped, but it counts in
		// toks.length.
		String[] toks = xpath.split("/");
		int i = 0;
		sb.append(IdDAO.keysJsonColumn);
		sb.append("->");
		for (String tok : toks) {
			if(!tok.trim().isEmpty()){
				sb.append(encodeField(tok, isForSql));				
				// With "/cc/type" toks has length 3, so "cc" at i=0 gets "->>" and "type" gets
				// nothing, giving keys->'cc'->>'type'; the last field is read as text.
				if (i < toks.length - 3) {
					sb.append("->");
				}else if (i == toks.length - 3) {
					sb.append("->>");
				}
				i++;
			}
		}

		return sb.toString();
	}
	
	/**
	 * The ?0 placeholder takes the asset id; the two FROM tables are joined on mdmdocid =
	 * document_id.
	 */
	public static AbstractSQLBuilder getTitleIdFromAssetIdQuery() {
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column("t.id_");
		selectBuilder.from("pmm_title t");
		selectBuilder.from("mdm_asset_identifier f");
		selectBuilder.where("t.mdmdocid = f.document_id");
		selectBuilder.where("f.asset_id = ?0");
		return selectBuilder;
	}
	
	/**
	 * Builds the call to FUNC_CREATE_MDM_AI_IDX, which creates the named unique index
	 * on the json paths of mdm_asset_identifier.keys derived from the given xpaths.
	 */
	public static String getCreateUniqueIndexOnIdentifiersQuery(String indexName, Collection<String> ttvPaths){
		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT FUNC_CREATE_MDM_AI_IDX ( ");
		// The index name is escaped once because it sits directly in a SQL literal.
		sb.append("'" + escapeLiteral(indexName) + "', '");
		List<String> jsonList = new ArrayList<>();
		for(String ttvPath: ttvPaths) {
			// The JSON paths use doubled quotes because they are all joined inside the one string
			// literal opened above, giving for example '(keys->''cc''->>''type''),(...)'.
			String jsonString = "(" + getJsonPath(ttvPath, true) + ")";
			jsonList.add(jsonString);
		}
		sb.append(StringUtils.join(jsonList, ","));
		sb.append("');");
		return sb.toString();
	}	
}

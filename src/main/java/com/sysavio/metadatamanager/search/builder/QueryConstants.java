/*
 * Holds shared string fragments for building SQL and XPath query text: punctuation, wildcards,
 * path separators, SQL keywords and date format patterns. The fields are public, static and not
 * final, so any code can reassign them.
 */
package com.sysavio.metadatamanager.search.builder;

public class QueryConstants {

	// Constants used to prevent magic strings in code.
	public static String SPACE = " ";
    public static String QUOTE = "'";
    public static String COMMA = ",";
    public static String START_PARENTHESIS = "(";
    public static String END_PARENTHESIS = ")";

    /**
     * Both date formats include their single quotes, so they can be appended directly as a quoted
     * format argument.
     */
    public static String DATE_FORMAT = "'yyyy-MM-dd'";
    public static String DATE_TIME_FORMAT = "'yyyy-mm-dd hh24:mi:ss'";

    public static String WILDCARD = "%";
    public static String ALL = "*";
    public static String TTV_XPATH_SEPARATOR = "/";
    public static String PERIOD = ".";

    public static String FROM = "from";
    public static String WHERE = "where";
    /**
     * SELECT carries a trailing space but FROM, WHERE and ON carry none, so callers must add SPACE
     * around them.
     */
    public static String SELECT = "SELECT ";
    public static String DISTINCT = "distinct";
    public static String AS = " AS ";
    public static String COUNT = " count";
    public static String LEFT_JOIN = "LEFT OUTER JOIN ";
    public static String ON = "on";

    public static String BETWEEN = " BETWEEN ";
    public static String NOT_BETWEEN  = " NOT BETWEEN ";
    public static String TO_DATE = "to_date";
    public static String TO_LOWER = "lower";

    /**
     * Padded on both sides so they can follow a column name directly.
     */
    public static String NULL = " is null ";
    public static String NOTNULL= " is not null ";
}

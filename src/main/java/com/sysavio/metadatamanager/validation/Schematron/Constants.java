/*
 * Static settings: comma and colon delimiters, item positions 0 to 2, and a maximum item count of
 * 3.
 */
package com.sysavio.metadatamanager.validation.Schematron;

public class Constants {
	public static String INFO_DELIMITER = ",";
	public static String ERROR_TEXT_DELIMITER = ":";

	public static int ERROR_CODE_POSITION = 0;
	public static int ERROR_FIELDS_POSITION = 1;
	public static int ERROR_INFO_POSITION = 2;
	public static int ERROR_MAX_ITEM_COUNT = 3;
}

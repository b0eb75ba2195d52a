/*
 * Turns the text of a database duplicate-key error into a "SPEC.assetKey=field : value,..."
 * message. The spec name comes from the first double-quoted token in the text, and the field and
 * value pairs come from the "Key ... already exists" part. The class has only static methods and a
 * private constructor.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.IndexInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CVEMessageExtractor {
	private CVEMessageExtractor() {
		
	}

	public static String getDuplicateKeyAndValueMessage(String errorMsg) {
		StringBuilder sb = new StringBuilder(100);
		sb.append(getSpecNameFromErrorMessage(errorMsg));
		sb.append(".assetKey=");
		sb.append(getDetailDuplicateMessage(errorMsg));
		return sb.toString();
	}
	
	/**
	 * The quotes are cut off the first quoted token, which is then split on
	 * IdDAO.assetKeyTableUniqueIndexName, and the last piece is upper-cased. If the text has no
	 * quoted token, null is returned.
	 */
	private static String getSpecNameFromErrorMessage(String errorMsg) {
		Pattern pattern = Pattern.compile("\"(.*?)\"");
		Matcher matcher = pattern.matcher(errorMsg);
		if (!matcher.find()) {
			return null;
		}
		String uniqueIndexName = matcher.group(0);
		uniqueIndexName = uniqueIndexName.substring(1, uniqueIndexName.length() - 1);
		String[] tokens = uniqueIndexName.split(IdDAO.assetKeyTableUniqueIndexName);
		return tokens[tokens.length - 1].toUpperCase();
	}
	
	private static String getDetailDuplicateMessage(String errorMsg) {
		Pattern pattern = Pattern.compile("Key (.*)already exists");
		Matcher matcher = pattern.matcher(errorMsg);
		if (!matcher.find()) {
			return "";
		}
		String result = matcher.group(0);
		// For "Key (a, b)=(1, 2) already exists": cutting "Key " and the trailing phrase, then
		// splitting on "=", gives "(a, b)" and "(1, 2) ". The values lose their outer parentheses
		// and become "1" and "2". Keys and values are paired by position, each key mapped through
		// IndexInfoUtil to an xpath.
		result = result.substring(4);
		result = result.split("already exists")[0];
		String[] tokens = result.split("=");
		String uniqueKeys = StringUtils.trim(tokens[0]);
		String uniqueValues = StringUtils.trim(tokens[1]);
		uniqueValues = uniqueValues.substring(1, uniqueValues.length() - 1);
		String[] keys = uniqueKeys.split(",");
		String[] values = uniqueValues.split(",");
		List<String> resultMessage = new ArrayList<String>();
		for (int i = 0; i < keys.length; i++) {
			StringBuilder sb = new StringBuilder(50); 
			sb.append(IndexInfoUtil.getXpathFromIndexFieldName(keys[i]));
			sb.append(" : ");
			sb.append(StringUtils.trim(values[i]));
			resultMessage.add(sb.toString());
		}
		
		return StringUtils.join(resultMessage, ",");
	}
}

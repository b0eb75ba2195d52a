/*
 * Generates a Schematron schema from a map of XPath strings to on/off flags and returns it as a
 * UTF-8 byte stream. Each enabled path is split at its last slash into a context and a field.
 * Fields are grouped by context, and each group becomes one rule whose reports fire when a field
 * is absent.
 */
package com.sysavio.metadatamanager.validation.Schematron;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSchematronBuilder
{

	/**
	 * Each key must contain a slash and each value must be non-null, or splitting or unboxing
	 * throws.
	 */
	public static InputStream buildSchematron(Map<String, Boolean> rules)
	{
		// This will ultimately store the rules grouped by context.
		Map<String, List<String>> sortedRules = new HashMap<String, List<String>>();

		for (Map.Entry<String, Boolean> rule : rules.entrySet())
		{
			// Toss out rules not activated.
			if (!rule.getValue().booleanValue())
				continue;

			String xpath = rule.getKey();
			String field = getField(xpath);
			String context = getContext(xpath);

			List<String> bucket = sortedRules.get(context);
			if (bucket == null)
			{
				bucket = new ArrayList<String>();
			}
			bucket.add(field);
			// Storing the bucket back matters only for a newly created list, and the HashMap gives
			// the emitted rules no fixed order.
			sortedRules.put(context, bucket);
		}

		StringBuilder sb = new StringBuilder();
		sb
				.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><iso:schema xmlns=\"http://purl.oclc.org/dsdl/schematron\" xmlns:iso=\"http://purl.oclc.org/dsdl/schematron\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ext=\"http://www.schematron.com/namespace/extensionsAndExperiments\" queryBinding='xslt2' schemaVersion='ISO19757-3'><iso:title>Custom Vaildations</iso:title><iso:pattern>");
		for (Map.Entry<String, List<String>> contextGroup : sortedRules.entrySet())
		{
			sb.append("<iso:rule context=\"" + contextGroup.getKey() + "\">");
			for (String fieldName : contextGroup.getValue())
			{
				// For key "/a/b/@id": context "/a/b", test "not(@id)", message "ERR-02 : id".
				sb.append("<iso:report test=\"not(" + fieldName
						+ ")\">ERR-02 : " + fieldName.replace("@", "")+ "</iso:report>");
			}
			sb.append("</iso:rule>");
		}
		sb.append("</iso:pattern></iso:schema>");

		byte[] bytes = null;
		try
		{
			bytes = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return new ByteArrayInputStream(bytes);
	}

	private static String getContext(String xpath)
	{
		int lastSlash = xpath.lastIndexOf("/");
		return xpath.substring(0, lastSlash);
	}

	private static String getField(String xpath)
	{
		int lastSlash = xpath.lastIndexOf("/");
		return xpath.substring(lastSlash + 1);
	}

}

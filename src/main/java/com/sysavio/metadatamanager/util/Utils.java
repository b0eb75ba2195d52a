/*
 * Static helpers for turning a DOM document into indented XML text and for backslash-escaping
 * underscores and hyphens in a string.
 */
package com.sysavio.metadatamanager.util;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;

public class Utils {
	private Utils() {

	}

	public static String serialize(Document doc) {
		String xmlString = null;
		StringWriter out = new StringWriter();
		// The third OutputFormat argument turns on indentation.
		XMLSerializer serializer = new XMLSerializer(out, new OutputFormat(doc, null, true));
		try {
			serializer.serialize(doc);
			xmlString = out.toString();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return xmlString;
	}

	public static String encodeString(String str) {
		final char[] characters = str.toCharArray();
		final StringBuilder sb = new StringBuilder();
		for (final char c : characters) {
			// Only '_' and '-' get a backslash before them: "a_b-c" becomes "a\_b\-c".
			if ((c == '_') || (c == '-')) {
				sb.append("\\");
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

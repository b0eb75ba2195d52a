/*
 * Renders a list of Field records as a JSON string rooted at a Fields object, following the same
 * path walk as the XML binder. Each field descends through nested objects by step name and index,
 * custom field steps become name/Value objects, and the value ends up under an attribute key or
 * under the last step's name.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Field;

import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ECMFFieldJsonBinder {

	/**
	 * Fields are added in list order into one shared tree; Jettison errors are rethrown unchecked.
	 */
	public String convert(List<Field> fields) {

		JSONObject objRoot = new JSONObject();
		JSONObject objFields = new JSONObject();
		try {
			objRoot.put("Fields", objFields);
			for (Field fld : fields) {
				addToJsonTree(fld, objFields);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		return objRoot.toString();
	}
	
	
	private void addToJsonTree(Field fld, JSONObject fldsObject) throws JSONException {
		
		String xpath = fld.getTtvXPath();
		String attribute = "";
		if (xpath.indexOf("/@") > -1) {
			attribute = xpath.replaceFirst(".*/@", "");
			xpath = xpath.replaceFirst("/@.*", "");
		}
		String[] xpathSplit = xpath.split("/");
		List<Integer> indices = fld.getIndices();
		String value = fld.getValue();

		JSONObject parent = fldsObject;
		boolean isCustomField = false;
		String xpathChild = null;
		
		// As in the XML form, indices[0] belongs to Fields, so step i reads xpathSplit[i+1].
		for (int i = 1; i < indices.size(); i++) {
			JSONObject node = null;
			xpathChild = xpathSplit[i+1];
			int index = indices.get(i);

			if (!xpathChild.contains("CustomField[@name=")) {
			
				int currentIndex = 0;
				// Keys of a JSONObject are unique, so at most one child can match a step name.
				for (Iterator<?> keys = parent.keys(); keys.hasNext(); ) {
					String fldNodeName = (String) keys.next();
					Object child = parent.get(fldNodeName);
					if (child instanceof JSONObject && xpathChild.equals(fldNodeName)) {
						currentIndex++;
						if (currentIndex == index) {
							node =  (JSONObject) child;
							break;
						}
					}
				}

				// Unless an attribute follows, the last step creates no object, so parent stays one
				// level up and the value is stored under the step name after the loop.
				if (i == indices.size()-1 && attribute.equals("")) break;

				while (currentIndex < index) {
					node = new JSONObject();
					parent.put(xpathChild, node);
					currentIndex++;
				}
				
			} else {
				// Like the CustomField element of the XML form: the field's name and value.
				node = new JSONObject();
				node.put("name", extractCustomFieldName(xpathChild));
				node.put("Value", value);
				// accumulate turns repeated CustomField entries under one parent into a JSON array
				// instead of overwriting them.
				parent.accumulate("CustomField", node);
				isCustomField = true;
			}
			
			if (node == null) {
				throw new RuntimeException("Failed to create new child node for field: " + fld);
			}
			
			parent = node;
		}

		if (!attribute.equals("")) {
			if (!isCustomField) {
				parent.put(attribute, value);
			}
		} else {
			parent.put(xpathChild, value);
		}
	}


	private String extractCustomFieldName(String xpathChild) {
		String cfName = "";
		String[] parts = xpathChild.split("=");
		if (parts.length == 2) {
			cfName = parts[1];
			cfName = cfName.replaceAll("\\]", "");
		}
		return cfName;
	}


	
}

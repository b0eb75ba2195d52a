/*
 * Converts between a flat list of Field records, each a path with 1-based per-step indices and a
 * value, and ECMF XML documents. buildXml walks each field's path from the Fields root, reusing or
 * appending elements by step index. extractXPaths runs a per-thread XSLT that flattens a document
 * back into indexed-path==value entries and parses them into fields. Custom fields are written as
 * CustomField elements with a typed value child, and getCustomFields regroups them from their
 * flattened paths. buildUnparsableFields and getUnParsableFields store fields in attributes of
 * UnparsableField elements and read them back.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.FieldBinder;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A FieldBinder that binds fields to XML according to ECMF.
 */
public class ECMFFieldBinder extends FieldBinder {

	/**
	 * Overwritten by each call of buildXml or buildUnparsableFields and read only right
	 * afterwards, so it carries no state between calls.
	 */
	private DocumentBuilder builder;
	/**
	 * Classpath location of the stylesheet whose text output extractXPaths splits into entries.
	 */
	public static final String XSLT = "com/sysavio/metadatamanager/util/binder/xpath.xsl";
	/**
	 * Element name used when writing custom fields, and, followed by '{', to recognise them in
	 * indexed paths in getCustomFields.
	 */
	public static final String CUSTOMFIELD = "CustomField";
	public static final String CUSTOMFIELDS = "CustomFields";
	
	/**
	 * One Transformer per thread, compiled lazily from the XSLT resource; a Transformer must not
	 * be shared between threads, and getTransformer resets it before each reuse.
	 */
	private static final ThreadLocal<Transformer> tf = new ThreadLocal<Transformer>(){
		@Override
		protected Transformer initialValue() {
			InputStream is = ECMFFieldBinder.class.getClassLoader()
					.getResourceAsStream(XSLT);
			try {
				TransformerFactory factory = XmlUtil.createTransformerFactory(ECMFFieldBinder.class.getClassLoader());
				factory.setURIResolver(new ResourceResolver());
				return factory.newTransformer(new StreamSource(is));
			} catch (TransformerException e) {
				// A stylesheet that fails to compile surfaces as an Error on the first transform
				// attempted in a thread.
				throw new Error();
			}
		}
	};

	/**
	 * Serialises fields into UnparsableField elements whose xpath, value and indices attributes
	 * getUnParsableFields reads back; an empty list yields null rather than an empty document.
	 */
	public Document buildUnparsableFields(List<Field> upFields) {
		if (upFields.size() == 0) return null;
		Document doc = null;
		try {
			builder = XmlUtil.borrowDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Element root = doc.createElement("UnparsableFields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
				"xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);
		for (Field f : upFields) {
			Element upFieldElement = doc.createElement("UnparsableField");
			upFieldElement.setAttribute("xpath", f.getTtvXPath());
			upFieldElement.setAttribute("value", f.getValue());
			// Indices are comma-joined, e.g. [1, 2, 3] becomes "1,2,3", the form
			// getUnParsableFields splits again.
			StringBuilder sbIndices = new StringBuilder();
			for (Integer ind : f.getIndices()) {
				if (sbIndices.length() > 0) {
					sbIndices.append(",");
				}
				sbIndices.append(ind);
			}
			upFieldElement.setAttribute("indices", sbIndices.toString());
			root.appendChild(upFieldElement);
		}
		return doc;
	}

	/**
	 * Binds a list of Field objects to XML according to ECMF. 
	 * @param fields the Field objects
	 * @return the populated ECMFSpec document
	 */
	@Override
	public Document buildXml(List<Field> fields) {
		Document doc = null;
		try {
			builder = XmlUtil.borrowDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Element root = doc.createElement("Fields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
				"xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);
		// Fields are appended in list order, and a later field reuses elements created by an
		// earlier one when their step names and indices match.
		for (Field field : fields) {
			appendFieldToDocument(field, root);
		}
		return doc;
	}
	
	/**
	 * Flattens the document with the XSLT and turns each entry into a Field; root attribute
	 * entries of the form /Fields{n}/@... are skipped.
	 */
	@Override
	public List<Field> extractXPaths(Document doc) {
		List<Field> fields = new ArrayList<Field>();
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);
		try {
			Transformer transformer = getTransformer();
			transformer.transform(new DOMSource(doc), result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The stylesheet emits one entry per path separated by this marker, and the entries pass
		// through handleCustomFieldXpaths before parsing.
		String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");
		xpaths = handleCustomFieldXpaths(xpaths);
		for (String xpath : xpaths) {
			if (!xpath.matches("/Fields\\{[0-9]*\\}/@.*")) {
				Field field = new Field();
				// Trace: "/Fields{1}/Title{2}==abc" gives ttvXPath "/Fields/Title", value "abc"
				// and indices [1, 2]; the split is at the first "==", so a value may itself
				// contain "==".
				int equalSign = xpath.indexOf("==");
				String indexedXPath = xpath.substring(0, equalSign);
				field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
				field.setValue(xpath.substring(equalSign + 2));

				List<Integer> indices = new ArrayList<Integer>();
				// Each piece after a '{' holds one index up to its '}'; the leading piece such as
				// "/Fields" has no '}' and adds nothing.
				String[] indexSplit = indexedXPath.split("\\{");
				for (String indexStr : indexSplit) {
					int bracket = indexStr.indexOf("}");
					if (bracket > -1) {
						indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
					}
				}
				field.setIndices(indices);
				fields.add(field);
			}
		}
		return fields;
	}

	@Override
	public Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
		
		Map<String, CustomField> customFields = new HashMap<String, CustomField>();
		
		for (String xpath : customFieldsXPaths) {
			
			if (!xpath.contains(CUSTOMFIELD + "{")) {
				continue;
			}
			
			String[] xpathSplit = xpath.split("==");
			
			if (xpathSplit[0].contains("Value")) {
				
				int index = xpathSplit[0].lastIndexOf("/");
				CustomField customField = getCustomField(customFields, xpathSplit[0],
						xpathSplit[0].substring(index+1));
				
				// An entry such as "...Value==" splits into a single part because trailing empty
				// strings are dropped, so the value becomes "".
				String customFieldValue = xpathSplit.length != 2 ? "" : xpathSplit[1];
				
				customField.setValue(customFieldValue);
				
			} else if (xpathSplit[0].endsWith("/@name")) {

				CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
				customField.setName(xpathSplit[1]);
			}
			
		}
		
		List<CustomField> allCustomFields = new ArrayList<CustomField>(customFields.values());
		// The map iterates in hash order, so sorting by getCustomFieldIndex puts the custom fields
		// back in index order.
		Collections.sort(allCustomFields, new Comparator<CustomField>() {
			
			@Override
			public int compare(CustomField customField1, CustomField customField2) {
				Integer index1 = customField1.getCustomFieldIndex(); 
				Integer index2 = customField2.getCustomFieldIndex();
				return index1.compareTo(index2);
			}
		});
		
		updateTTVXPathCustomFieldIndices(allCustomFields);
	
		return allCustomFields;
	}
	
	@Override
	public String getCustomFieldsNamespace() {
		return CUSTOMFIELDS;
	}
	
	/**
	 * Reverses buildUnparsableFields: each UnparsableField descendant of upFields becomes a Field
	 * with its xpath, comma-split indices and value; a null element yields an empty list.
	 */
	public List<Field> getUnParsableFields(Element upFields) {
		List<Field> fields = new ArrayList<Field>();
		if (upFields == null) return fields;
		NodeList upFieldList = upFields.getElementsByTagName("UnparsableField");
		for (int i = 0; i < upFieldList.getLength(); i++) {
			Element upf = (Element) upFieldList.item(i);
			Field f = new Field();
			String xpath = upf.getAttribute("xpath");
			if (xpath != null) {
				f.setTtvXPath(xpath);
			}
			String indicesStr = upf.getAttribute("indices");
			if (indicesStr != null) {
				List<Integer> indices = new ArrayList<Integer>();
				String[] ind = indicesStr.split(",");
				for (int j = 0; j < ind.length; j++ ) {
					indices.add(Integer.valueOf(ind[j].trim()));
				}
				f.setIndices(indices);
			}
			String value = upf.getAttribute("value");
			if (value != null) {
				f.setValue(value);
			}
			fields.add(f);
		}
		return fields;
	}

	/**
	 * Creates a new CustomField element with a name attribute and one value child named after the
	 * field's data type, e.g. "float" gives FloatValue and any unlisted type gives Value.
	 */
	private Element appendCustomFieldElement(Document doc, Element parent, String cfName, Field field) {
		
		Element cfElem = doc.createElement(CUSTOMFIELD);
		cfElem.setAttribute("name", cfName);
		String dataType = field.getDataType();
		Element valueElem;
		if (dataType.equals("integer")) {
			valueElem = doc.createElement("IntegerValue");			
		} else if (dataType.equals("float")) {
			valueElem = doc.createElement("FloatValue");			
		} else if (dataType.equals("date")) {
			valueElem = doc.createElement("DatetimeValue");			
		} else if (dataType.equals("time")) {
			valueElem = doc.createElement("TimeValue");
		} else if (dataType.equals("boolean")) {
			valueElem = doc.createElement("BooleanValue");
		} else {
			valueElem = doc.createElement("Value");
		}

		String value = field.getValue();
		valueElem.setTextContent(value);
		
		cfElem.appendChild(valueElem);
		parent.appendChild(cfElem);
		
		return cfElem;
	}
	
	private void appendFieldToDocument(Field field, Element root) {

		String xpath = field.getTtvXPath();
		String attribute = "";
		if (xpath.indexOf("/@") > -1) {
			attribute = xpath.replaceFirst(".*/@", "");
			xpath = xpath.replaceFirst("/@.*", "");
		}
		String[] xpathSplit = xpath.split("/");
		List<Integer> indices = field.getIndices();
		String value = field.getValue();

		Document document = root.getOwnerDocument();
		Element parent = root;
		boolean isCustomField = false;
		
		for (int i = 1; i < indices.size(); i++) {
			Element node = null;
			String xpathChild = xpathSplit[i+1];
			int index = indices.get(i).intValue();

			if (!xpathChild.contains("CustomField[@name=")) {
			
				NodeList children = parent.getChildNodes();
				int currentIndex = 0;
				// Counts same-named element children to find the index-th one, counting from 1.
				for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
					Node child = children.item(childIndex);
					if (child instanceof Element && xpathChild.equals(child.getNodeName())) {
						currentIndex++;
						if (currentIndex == index) {
							node = (Element) child;
							break;
						}
					}
				}
				// When fewer exist, empty siblings are appended until the count reaches index;
				// e.g. index 3 with one existing Title appends two, and the last becomes node. An
				// index of 0 leaves node null and triggers the exception below.
				while (currentIndex < index) {
					node = document.createElement(xpathChild);
					parent.appendChild(node);
					currentIndex++;
				}
			} else {
				// A custom field step always creates a fresh element that already carries the name
				// and value, so no attribute is set on it afterwards.
				String cfName = extractCustomFieldName(xpathChild);
				node = appendCustomFieldElement(document, parent, cfName, field);
				isCustomField = true;
			}
			
			if (node == null) {
				throw new RuntimeException("Failed to create new child node for field: " + field);
			}
			
			parent = node;
		}

		// With no attribute the value becomes the text of the last element, replacing any children
		// it had.
		if (!attribute.equals("")) {
			if (!isCustomField) {
				parent.setAttribute(attribute, value);
			}
		} else {
			parent.setTextContent(value);
		}
		
	}

	/**
	 * reset clears parameters and output properties left from the previous transform on this
	 * thread.
	 */
	private Transformer getTransformer() {
		Transformer transformer = tf.get();
		transformer.reset();
		return transformer;
	}

}

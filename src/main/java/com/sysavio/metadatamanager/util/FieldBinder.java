package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;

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
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FieldBinder is a binding  between the XML in xml object  and a List&lt;Field&gt;.
 */
public class FieldBinder {
    private static final Logger logger = Logger.getLogger(FieldBinder.class);
    public final static String CUSTOMFIELD_NAME = "CustomField[@name=";
    public static final String CUSTOMFIELDS = "/tns:CustomFields";
    public static final String CUSTOMFIELD = "tns:CustomField";

    private DocumentBuilder builder;
    private static final String FIELDS = "tns:Fields";
    private static final String XMLNS_TNS_NAME = "xmlns:tns";
    private static final String XMLNS_TNS_VALUE = "http://www.sysavio.com/TTVSchema";
    private static final String XMLNS_XSI_NAME = "xmlns:xsi";
    private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
    private static final String XSI_SCHEMA_LOCATION_VALUE = XMLNS_TNS_VALUE + ' ' + "TTVSpec.xsd";
    private static final String XSLT = "com/sysavio/metadatamanager/util/xpath.xsl";
    
    /**
     * Transformer is not thread-safe, so each thread compiles and keeps its own. getTransformer
     * resets it before every use.
     */
    private static final ThreadLocal<Transformer> tf = new ThreadLocal<Transformer>() {
        @Override
        protected javax.xml.transform.Transformer initialValue() {
            InputStream is = FieldBinder.class.getClassLoader().getResourceAsStream(XSLT);
            try {
                TransformerFactory transformerFactory = XmlUtil.createTransformerFactory(FieldBinder.class.getClassLoader());
                transformerFactory.setURIResolver(new ResourceResolver());
                return transformerFactory.newTransformer(new StreamSource(is));
            } catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Builds a XML document from the given list of fields.
     * 
     * Iterates through the given list and appends all the fields to the XML document.
     * 
     * @param fields the list of fields to be appended to the document
     * @return a XML document
     */
    public Document buildXml(List<Field> fields) {
        Document doc = null;

        // Initialize document
        try {
            // The builder is kept in an instance field, so concurrent buildXml calls on one
            // FieldBinder share that field.
            builder = XmlUtil.borrowDocumentBuilder();
            doc = builder.newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Create root element
        Element root = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
        // The namespace attributes are set explicitly so the serialized root declares the tns and
        // xsi prefixes and the schema location.
        root.setAttribute("xmlns", XMLNS_TNS_VALUE);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
        root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
        doc.appendChild(root);
        
        XPathTranslator x = new XPathTranslator();
        // Fields are added in list order. A field whose index points past the existing siblings
        // creates the missing siblings as empty elements.
        for (Field newField : fields) {
            appendFieldToDocument(newField, root, x);
        }
        
        return doc;
    }
    
    /**
     * Returns the fields represented by the provided xml document.
     * 
     * Iterates over all xpaths and iteratively forms Field objects
     * and populates the list of fields.
     * 
     * @param doc the xml document from which fields must be formed
     * @return the list of fields extracted from the xml document
     */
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
        // Each stylesheet record is "indexedXPath==value", ended by this separator. String.split
        // drops the empty string after the last separator.
        String [] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");
        XPathTranslator x = new XPathTranslator();
        // translate customFieldsXPaths to actual CustomField[@name=name]/@value=value xpaths
        xpaths = handleCustomFieldXpaths(xpaths);
        for (String xpath : xpaths) {
            // Skips the attributes of the root element itself, such as the namespace and schema
            // location declarations.
            if (!xpath.matches("/tns:Fields\\{[0-9]*\\}/@.*")) { // exclude the top element top attributes
                Field field = new Field();
                // The first "==" splits xpath from value, so a value may itself contain "==".
                // Every record must contain "==".
                int equalSign = xpath.indexOf("==");
                String indexedXPath = xpath.substring(0, equalSign);
                field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
                field.setValue(xpath.substring(equalSign + 2));
                List<Integer> indices = new ArrayList<Integer>();
                // For example, "/tns:Fields{1}/tns:A{3}/@b" splits into "/tns:Fields", "1}/tns:A"
                // and "3}/@b", giving indices [1, 3].
                String [] indexSplit = indexedXPath.split("\\{"); 
                // Get a list of the indices found in the XPath.
                for (String indexStr : indexSplit) {
                    int bracket = indexStr.indexOf('}');
                    if (bracket > -1) {
                        indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
                    }
                }
                field.setIndices(indices);
                x.translateTTVtoECMF(field);
                fields.add(field);
            }
        }
        return fields;
    }
    
    /**
     * Returns the custom fields processed from the list of custom fields xpaths. 
     * Extracts the name/value from each xpath and uses the xpath of the custom field to insert into a map.
     * Values are updated for each custom field.
     * 
     * @param customFieldsXPaths
     * @return the custom fields sorted by custom field index
     */
    public Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
        Map<String, CustomField> customFields = new HashMap<String, CustomField>();
        for (String xpath : customFieldsXPaths) {
            // Only records for the CustomField elements themselves are used. Records for the
            // CustomFields container are dropped.
            if (!xpath.contains("CustomField{")) {
                continue;
            }
            String[] xpathSplit = xpath.split("==", 2);
            if (xpathSplit[0].endsWith("/@value")) {
                // extract custom field value from value xpath
                CustomField customField = getCustomField(customFields, xpathSplit[0], "@value");
                // The first "==" splits the record, so a value may itself contain "=="; a record
                // without one gets the value "".
                String customFieldValue = xpathSplit.length != 2 ? "" : xpathSplit[1];
                customField.setValue(customFieldValue);
                
            } else if (xpathSplit[0].endsWith("/@name")) {
                // extract custom field name from name xpath
                CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
                customField.setName(xpathSplit[1]);
            }
            
        }
        // Copy the custom fields into a list so that they can be sorted
        List<CustomField> allCustomFields = new ArrayList<CustomField>(customFields.values());
        // Sort allCustomFields based on custom field index
        Collections.sort(allCustomFields, new Comparator<CustomField>() {
            @Override
            public int compare(CustomField customField1, CustomField customField2) {
                Integer index1 = customField1.getCustomFieldIndex();
                Integer index2 = customField2.getCustomFieldIndex();
                return index1.compareTo(index2);
            }
        });
        // now update ttvXPath indices
        updateTTVXPathCustomFieldIndices(allCustomFields);
        return allCustomFields;
    }
    
    /**
     * Returns the custom fields namespace used by this field binder. Subclasses should override this 
     * method if a different namespace is desired.
     * @return the custom fields namespace
     */
    public String getCustomFieldsNamespace() {
        return CUSTOMFIELDS;
    }

    /**
     * Extracts the custom field name portion of the xpathChild string. 
     * 
     * @param xpathChild the xpathChild being parsed
     * @return the name portion of the provided string, will be returned to caller 
     * after being stripped off leading and trailing characters
     */
    protected String extractCustomFieldName(String xpathChild) {
            String cfName = "";
            // For example, "tns:CustomField[@name=Rating]" splits into two parts and yields
            // "Rating". A name containing "=" gives more than two parts and yields "".
            String[] parts = xpathChild.split("=");
            if (parts.length == 2) {
                cfName = parts[1];
                cfName = cfName.replaceAll("\\]", "");
            }
        return cfName;
    }
    
    /**
     * Returns the custom field for the xpath without its attribute part,
     * creating and registering it in the map if it does not exist yet.
     * 
     * @param customFields the custom fields by xpath
     * @param xPath the xpath including the attribute
     * @param attributeKey the attribute part of the xpath
     * @return the custom field
     */
    protected CustomField getCustomField(Map<String, CustomField> customFields, String xPath, String attributeKey) {
        // The name and value records of one element share this key, so they merge into one
        // CustomField whatever their order. For example, ".../tns:CustomField{2}/@value" gives
        // ".../tns:CustomField{2}".
        String xPathWithoutAttribute = xPath.substring(0, xPath.lastIndexOf("/" + attributeKey));
        CustomField customField = customFields.get(xPathWithoutAttribute);
        if (customField == null) {
            customField = new CustomField(xPathWithoutAttribute);
            customFields.put(xPathWithoutAttribute, customField);
        }
        return customField;
    }
    
    /**
     * Replaces the custom field xpaths by the TTV strings of the custom fields they describe.
     * 
     * @param xpaths the xpaths extracted from the document
     * @return the other xpaths followed by the custom field TTV strings
     */
    protected String[] handleCustomFieldXpaths(String[] xpaths) {
        List<String> list = new ArrayList<String>(xpaths.length);
        List<String> cfList = new ArrayList<String>(xpaths.length);
        for (String xpath : xpaths) {
            // A plain substring test against the namespace, which subclasses may change through
            // getCustomFieldsNamespace.
            if (xpath.contains(getCustomFieldsNamespace())) {
                cfList.add(xpath);
            } else {
                list.add(xpath);
            }
        }
        Collection<CustomField> customFields = getCustomFields(cfList);
        for (CustomField customField : customFields) {
            // Custom fields always come after all other records in the returned array.
            list.add(customField.constructTTVString());
        }
        
        return list.toArray(new String[0]);
    }
    
    /**
     * Renumbers the TTV XPath index of the custom fields sharing the same name,
     * starting at 1 in list order.
     *
     * @param allCustomFields the list of CustomFields to group
     */
    protected void updateTTVXPathCustomFieldIndices(List<CustomField> allCustomFields){
            // Fields are grouped by name. Each group is numbered on its own, so the order in which
            // groups are visited does not matter.
            Map<String, List<CustomField>> fieldMap = new HashMap<String, List<CustomField>>();
            for (CustomField customField : allCustomFields) {
                List<CustomField> fields = fieldMap.get(customField.getName());
                if (fields == null) {
                    fields = new ArrayList<CustomField>();
                    fieldMap.put(customField.getName(), fields);
                }
                fields.add(customField);
            }
            for (String customFieldName : fieldMap.keySet()) {
                Collection<CustomField> customFields = fieldMap.get(customFieldName);
                int newIndex = 1;
                for (CustomField customField : customFields) {
                    // Within a name, the numbers run 1, 2, 3… in sorted order, whatever the
                    // original xpath index was.
                    customField.setTtvXPathCustomFieldIndex(newIndex++);
                }
            }
    }


    
    /**
     * Utility function for appending a field node at the right position in an XML.
     *
     * @param fieldToAppend
     *            The field object to be appended.
     * @param root
     *            Root element to which the field is appended.
     * @param x
     *            The XPathTranslator.
     */
    private void appendFieldToDocument(Field fieldToAppend, Element root,
            XPathTranslator x) {
        // Works on a copy, so the translation does not change the caller's field.
        Field field = new Field(fieldToAppend);
        // Extract attribute. We assume there's either 0 or 1 attribute per
        // xpath.
        x.translateECMFtoTTV(field);
        String xpath = field.getTtvXPath();
        String attribute = "";
        // The attribute is the text after the last "/@", and the path is cut at the first "/@".
        // Both are the same when there is at most one attribute.
        if (xpath.indexOf("/@") > -1) {
            attribute = xpath.replaceFirst(".*/@", "");
            xpath = xpath.replaceFirst("/@.*", "");
        }
        // The xpath starts with "/", so element 0 is empty and element 1 is the root. The loop
        // reads element i+1 and skips indices[0], which belongs to the root.
        String[] xpathSplit = xpath.split("/");
        List<Integer> indices = field.getIndices();
        String value = field.getValue();
        Document document = root.getOwnerDocument();
        Element parent = root;
        // Iterate nodes and indices; add the field to its appropriate position.
        for (int i = 1; i < indices.size(); i++) {
            Element node = null;
            // There must be at least as many path segments as indices, or this throws.
            String xpathChild = xpathSplit[i + 1];
            int index = indices.get(i).intValue();
            if (!xpathChild.contains(CUSTOMFIELD_NAME)) {
                NodeList children = parent.getChildNodes();
                int currentIndex = 0;
                // Indices are 1-based positions among siblings of the same name.
                for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
                    Node child = children.item(childIndex);
                    if (child instanceof Element) {
                        if (xpathChild.equals(child.getNodeName())) {
                            if (++currentIndex == index) {
                                node = (Element) child;
                                break;
                            }
                        }
                    }
                }
                // For example, index 3 with one matching sibling appends two empty elements, and
                // the last one becomes the node.
                while (currentIndex < index) {
                    node = document.createElementNS(XMLNS_TNS_VALUE, xpathChild);
                    parent.appendChild(node);
                    currentIndex++;
                }
            } else {
                // A custom field always gets a new element and its index is not used. The
                // element's value attribute is then set from the trailing "@value" below.
                node = (Element) parent.appendChild(document.createElementNS(XMLNS_TNS_VALUE, CUSTOMFIELD));
                String cfName = extractCustomFieldName(xpathChild);
                node.setAttribute("name", cfName);
            }
            // Only an index of zero or less reaches this point, since no sibling or new element
            // matches it.
            if (node == null) {
                throw new RuntimeException("Failed to create new child node for field: " + field);
            }
            parent = node;
        }
        // Now that we got the right node, we can finally append the value

        if (!"".equals(attribute)) {
            // With no attribute, setTextContent replaces any existing content of the node.
            parent.setAttribute(attribute, value);
        } else {
            parent.setTextContent(value);
        }
    }
    
    /**
     * Returns an instance of an XSLT transformer that can be used to extract xpaths from the xml document object.
     * 
     * @return a transformer 
     */
    private Transformer getTransformer() {
        Transformer transformer = tf.get();
        // reset clears parameters and output settings left over from the previous use on this
        // thread.
        transformer.reset();
        return transformer;
    }
    
}

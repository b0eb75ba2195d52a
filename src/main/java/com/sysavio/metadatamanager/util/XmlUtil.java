/*
 * Static XML helpers that evaluate XPath expressions against DOM documents, with the "tns" prefix
 * bound to one fixed namespace, and that build DOM parsers and a Saxon transformer factory. A
 * DocumentBuilder and an XPathFactory are cached per thread, because JAXP does not guarantee that
 * either is thread-safe. extractFields and getValue take a fresh XPath from the per-thread factory
 * on each call. createDocumentBuilder instead returns a new namespace-aware builder every time.
 */
package com.sysavio.metadatamanager.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

	/**
	 * Resolves only the "tns" prefix, and any other prefix yields null; the reverse lookups return
	 * null.
	 */
	private static NamespaceContext ctx = new NamespaceContext() {

		@Override
		public String getNamespaceURI(String prefix) {
			String uri;
			if (prefix.equals("tns"))
				uri = "http://www.sysavio.com/TTVSchema";
			else
				uri = null;
			return uri;
		}

		@Override
		public String getPrefix(String uri) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Iterator getPrefixes(String val) {
			return null;
		}

	};

	/**
	 * The per-thread parser skips external DTDs and external entities, and it is not
	 * namespace-aware because that flag keeps its default of false.
	 */
	private static final ThreadLocal<DocumentBuilder> b = new ThreadLocal<DocumentBuilder>() {
		@Override
		protected DocumentBuilder initialValue() {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// This attribute name belongs to the Xerces-based parser bundled with the JDK;
				// another parser may reject it with IllegalArgumentException.
				factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
				// Do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				return factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// initialValue cannot throw a checked exception, so a configuration failure is
				// raised as an Error.
				throw new Error(e);
			}
		}
	};

	private static final ThreadLocal<XPathFactory> xpathFactoryThreadLocal = new ThreadLocal<XPathFactory>() {
		@Override
		protected XPathFactory initialValue() {
			return XPathFactory.newInstance();
		}
	};

	public static Map<String, List<String>> extractFields(
			Document source, Map<String, String> fields) {

		// Every key of the input map appears in the result, and a key whose expression matches
		// nothing gets an empty list.
		Map<String, List<String>> extractedFields = new HashMap<String, List<String>>();

		Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			List<String> values = new ArrayList<String>();

			XPath xPath = XmlUtil.borrowXpathFactory().newXPath();
			xPath.setNamespaceContext(ctx);

			NodeList matchingNodes;
			try {
				// The result is requested as a node set, so an expression that yields a string or
				// number throws XPathExpressionException, which is rethrown unchecked.
				matchingNodes = (NodeList) xPath.evaluate(entry.getValue(),
						source, XPathConstants.NODESET);

				for (int i = 0; i < matchingNodes.getLength(); i++) {
					Node node = matchingNodes.item(i);
					// getTextContent joins the text of all descendants, so an element match yields
					// all of its nested text.
					values.add(node.getTextContent());
				}
				extractedFields.put(entry.getKey(), values);
			} catch (XPathExpressionException e) {
				throw new RuntimeException(e);
			}
		}
		return extractedFields;
	}

	public static String getValue(Document source, String fieldPath) {
		XPath xPath = XmlUtil.borrowXpathFactory().newXPath();
		xPath.setNamespaceContext(ctx);
		Node matchingNode;
		try {
			matchingNode = (Node) xPath.evaluate(fieldPath, source,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
		// Only the first matching node in document order is used, and no match gives an empty
		// string rather than null.
		return matchingNode != null ? matchingNode.getTextContent() : "";
	}

	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets "tns:" expressions match prefixed elements by their namespace.
		documentBuilderFactory.setNamespaceAware(true);
		// Do not resolve external entities
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return documentBuilderFactory.newDocumentBuilder();
	}

	public static TransformerFactory createTransformerFactory(final ClassLoader classLoader) {
		final TransformerFactory factory = TransformerFactory.newInstance(
				"net.sf.saxon.TransformerFactoryImpl", classLoader);
		// The cast holds because the factory is created by Saxon's class name, and the fresh
		// NamePool keeps names from this factory apart from Saxon's shared default pool.
		final Configuration config = ((TransformerFactoryImpl) factory).getConfiguration();
		config.setNamePool(new NamePool());
		// __Note:__ Normally we would get a warning that Saxon doesn't conform to the
		// TransformerFactory specification.
		// Setting the following attribute suppresses the warning.
		factory.setAttribute("http://saxon.sf.net/feature/version-warning", false);
		return factory;
	}
	
	public static DocumentBuilder borrowDocumentBuilder() {
		// Repeated calls on one thread return the same builder, so it must not be passed to or
		// used from another thread.
		return b.get();
	}
	
	public static XPathFactory borrowXpathFactory() {
		return xpathFactoryThreadLocal.get();
	}
}

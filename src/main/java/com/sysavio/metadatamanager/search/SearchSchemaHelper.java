/*
 * Answers questions about the ECMF XML Schema, which SpecLoader loads once into a DOM document
 * held by the singleton: which asset types exist, which of them contain a File element, and how a
 * short slash-separated asset path maps to a full, correctly cased xpath into an ECMFSpec
 * instance. Each query builds an XPath string over xs: elements and evaluates it with a per-thread
 * XPath. That XPath resolves prefixes from the schema document and supplies fn:upper-case. The
 * recursive walkers follow an element's type to its complexType and then to that type's child
 * elements. Path building steps through the segments with buildAssetType and handleNodeList,
 * appending each matched element name to a shared StringBuffer.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.specimpl.ttv.schema.SpecLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchSchemaHelper
{
	/**
	 * Parsed schema; set once by the constructor and only read afterwards.
	 */
	private Document spec;

	// XPath objects are not thread-safe, so each thread that uses the helper gets its own.
	private final ThreadLocal<XPath> xpath = new ThreadLocal<XPath>()
	{
		@Override
		protected XPath initialValue()
		{
			XPath threadXpath = XPathFactory.newInstance().newXPath();
			// Runs on the first getXpath() call in a thread, which is after the constructor has
			// set spec, so the resolver sees the loaded schema.
			threadXpath.setNamespaceContext(new UniversalNamespaceResolver(spec));
			// Needed because several queries call fn:upper-case to match element names
			// case-insensitively.
			threadXpath.setXPathFunctionResolver(new MyFunctionResolver());
			return threadXpath;
		}
	};
	
	/**
	 * Eager singleton: the schema is loaded when the class initialises, and a RuntimeException
	 * from the constructor reaches callers as an ExceptionInInitializerError.
	 */
	private static final SearchSchemaHelper instance = new SearchSchemaHelper();
	
	private SearchSchemaHelper()
	{
		try
		{
			SpecLoader sl = new SpecLoader();
	
			spec = sl.getSpecAsDocument();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static SearchSchemaHelper getInstance()
	{
		return instance;
	}
	
	/**
	 * Asset-type segments come first, e.g. {Package,Episode} and {Fields,Title} give
	 * {Package,Episode,Fields,Title}.
	 */
	private String[] combineArrays(String[] assetTypes, String[] xpaths) 
	{
		String[] result = new String[assetTypes.length + xpaths.length];
		int pos = 0;
		for(String item : assetTypes)
		{
			result[pos++] = item;
		}
		
		for(String item : xpaths)
		{
			result[pos++] = item;
		}
		return result;
	}
	
	/**
	 * Collects the paths of asset types below the last segment of assetPath whose subtree holds an
	 * element named File. The last segment is matched case-insensitively against element names,
	 * and each child element of its type is walked by getAssetTypesWFileRec with assetPath as
	 * prefix. The result is a set, so a path reached along several routes appears once.
	 */
	public Collection<String> getAssetTypesWFile(String assetPath)
	{
		Set<String> assetTypes = new HashSet<String>();
		// Everything after the last slash, or the whole string when there is none:
		// "Package/Episode" gives "Episode".
		int lastAssetStart = assetPath.lastIndexOf('/') == -1 ? 0: assetPath.lastIndexOf('/')+1;
		String lastAssetName = assetPath.substring(lastAssetStart);

		String expression = "//xs:element[fn:upper-case(@name)='" + lastAssetName.toUpperCase() + "']/@type";
		try
		{
			// String evaluation yields the type of the first matching element only, or an empty
			// string when none matches.
			String type =  getXpath().evaluate(expression, getSpec());
			// Only complexTypes with an assetId attribute count as asset types, so plain field
			// structures are not descended into.
			String exp = "//xs:complexType[@name='" + type + "' and xs:attribute/@name='assetId']/xs:sequence/xs:element";
			NodeList childNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
			for(int j=0; j<childNodes.getLength(); j++)
			{
				Node childAssetType = childNodes.item(j).getAttributes().getNamedItem("type");
				Node childAssetName = childNodes.item(j).getAttributes().getNamedItem("name");
				getAssetTypesWFileRec(assetTypes,assetPath,childAssetName.getNodeValue(),childAssetType.getNodeValue());
			}
		}
		catch (XPathExpressionException e)
		{
			throw new RuntimeException(e);
		}
		return assetTypes;
	}

	/**
	 * Same walk as the overload above, but started from each element of the root
	 * ECMFSpecComplexType with an empty prefix.
	 */
	public Collection<String> getAssetTypesWFile()
	{
		Set<String> assetTypes = new HashSet<String>();
		String exp = "//xs:complexType[@name='ECMFSpecComplexType']/xs:sequence/xs:element";
		try
		{
			NodeList childNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
			for(int j=0; j<childNodes.getLength(); j++)
			{
				Node childAssetType = childNodes.item(j).getAttributes().getNamedItem("type");
				Node childAssetName = childNodes.item(j).getAttributes().getNamedItem("name");
				getAssetTypesWFileRec(assetTypes,"",childAssetName.getNodeValue(),childAssetType.getNodeValue());
			}
		}
		catch (XPathExpressionException e)
		{
			throw new RuntimeException(e);
		}
		return assetTypes;
	}
	
	/**
	 * Returns true when a File element lies somewhere under nodeName. A node named File adds the
	 * prefix it was given, which is the path of its parent asset. Any other node walks each child
	 * of nodeType's asset complexType with the prefix extended by its own name in upper case, and
	 * adds its prefix when a child found File. Example: Package holding Episode holding File adds
	 * "PACKAGE/EPISODE" at File and "PACKAGE" in Episode's call; Package's call has an empty
	 * prefix and adds nothing.
	 */
	private boolean getAssetTypesWFileRec(Set<String> assetTypes, String assetPrefix, String nodeName, String nodeType) throws XPathExpressionException
	{
		if (nodeName.equals("File"))
		{
			assetTypes.add(assetPrefix);
			return true;
		}
		boolean result = false;
		String exp = "//xs:complexType[@name='" + nodeType + "' and xs:attribute/@name='assetId']/xs:sequence/xs:element";
		NodeList nodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
		for(int i=0; i < nodes.getLength(); i++)
		{
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			String type = attributes.getNamedItem("type").getNodeValue();
			String name = attributes.getNamedItem("name").getNodeValue();
			// Skips a child of the same type as its parent, which would otherwise recurse without
			// end.
			if (!type.equals(nodeType))
			{
				// Segments are upper-cased here, unlike the schema-cased names of
				// getChildAssetTypesRec.
				String newPrefix = assetPrefix.isEmpty()? "": assetPrefix + "/";
				newPrefix = newPrefix+nodeName.toUpperCase();
				if (getAssetTypesWFileRec(assetTypes,newPrefix,name,type))
					result = true;
			}
		}
		// The root call has an empty prefix, so only real asset paths enter the set.
		if (result  && !assetPrefix.isEmpty())
			assetTypes.add(assetPrefix);
		return result;
	}

	
	/**
	 * Lists the paths of asset types below assetPath. Its casing is first normalised, so the later
	 * element lookup can match the last segment exactly. The result is a list and may repeat a
	 * path when several elements share that last name.
	 */
	public List<String> getChildAssetTypes(String assetPath) throws XPathExpressionException
	{
		// Without indices, so the last segment is a bare element name; an unknown first segment
		// yields an empty path, and then no element matches and the list stays empty.
		assetPath = getCorrectedAssetPath(assetPath,false);
		
		List<String> assetTypes = new ArrayList<String>();
		int lastAssetStart = assetPath.lastIndexOf('/') == -1 ? 0: assetPath.lastIndexOf('/')+1;
		String lastAssetName = assetPath.substring(lastAssetStart);

		String expression = "//xs:element[@name='" + lastAssetName + "']";
		Object result = getXpath().evaluate(expression, getSpec(), XPathConstants.NODESET);
		
		NodeList nodes = (NodeList)result;
		for (int i=0; i < nodes.getLength(); i++)
		{
			Node att = nodes.item(i).getAttributes().getNamedItem("type");
			String type = att.getNodeValue();
			String exp = "//xs:complexType[@name='" + type + "' and xs:attribute/@name='assetId']/xs:sequence/xs:element";
			NodeList childNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
			for(int j=0; j<childNodes.getLength(); j++)
			{
				Node childAssetType = childNodes.item(j).getAttributes().getNamedItem("type");
				Node childAssetName = childNodes.item(j).getAttributes().getNamedItem("name");
				getChildAssetTypesRec(assetTypes,assetPath,childAssetName.getNodeValue(),childAssetType.getNodeValue());
			}
		}
		
		
		return assetTypes;
	}
	
	/**
	 * Lists every asset type reachable from the root elements as slash-led paths, e.g. "/Package"
	 * and "/Package/Episode".
	 */
	public List<String> getAssetTypesWOFile() throws XPathExpressionException
	{
		List<String> assetTypes = new ArrayList<String>();
		
		String exp = "//xs:complexType[@name='ECMFSpecComplexType']/xs:sequence/xs:element";
		NodeList childNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
		
		for(int j=0; j<childNodes.getLength(); j++)
		{
			Node childAssetType = childNodes.item(j).getAttributes().getNamedItem("type");
			Node childAssetName = childNodes.item(j).getAttributes().getNamedItem("name");
			getChildAssetTypesRec(assetTypes,"",childAssetName.getNodeValue(),childAssetType.getNodeValue());
		}
		return assetTypes;
	}
	
	/**
	 * Adds prefix/nodeName when nodeType is an asset complexType with child elements, then
	 * descends into each child whose type differs from nodeType. File elements and everything
	 * below them are left out.
	 */
	private void getChildAssetTypesRec(List<String> assetTypes, String assetPrefix,
			String nodeName, String nodeType) throws XPathExpressionException
	{
		if (nodeName.equals("File"))
		{
			return;
		}
		
		String exp = "//xs:complexType[@name='" + nodeType + "' and xs:attribute/@name='assetId']/xs:sequence/xs:element";
		NodeList nodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
		// A type without an assetId attribute, or with no sequence elements, matches nothing, so
		// the node is not listed and the walk stops there.
		if (nodes.getLength() > 0)
		{
			assetTypes.add(assetPrefix + "/" + nodeName);
		}
		for(int i=0; i < nodes.getLength(); i++)
		{
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			String type = attributes.getNamedItem("type").getNodeValue();
			String name = attributes.getNamedItem("name").getNodeValue();
			if (!type.equals(nodeType))
				getChildAssetTypesRec(assetTypes,assetPrefix + "/" + nodeName,name,type);
		}
	}
	
	/**
	 * Maps a case-insensitive slash path to the schema's own element names, e.g. "package/episode"
	 * to "Package/Episode" if those are the schema spellings. The first segment is looked up among
	 * all elements by upper-cased name, and only an element whose type has a Fields child is taken
	 * as the starting asset. buildAssetType then resolves the remaining segments below that type,
	 * adding "[1]" after repeatable steps when includeFirstIndex is set. Returns an empty string
	 * when no starting element qualifies.
	 */
	public String getCorrectedAssetPath(String assetPath, boolean includeFirstIndex)
	{
		StringBuffer sb = new StringBuffer();
		String[] assetTypes = assetPath.split("/");
		String expression = "//xs:element[fn:upper-case(@name)='" + assetTypes[0].toUpperCase() + "']";
		try
		{
			Object result = getXpath().evaluate(expression, getSpec(), XPathConstants.NODESET);
			NodeList nodes = (NodeList)result;
			for (int i=0; i < nodes.getLength(); i++)
			{
				String type =  nodes.item(i).getAttributes().getNamedItem("type").getNodeValue();
				String name =  nodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
				String exp = "//xs:complexType[@name='" +type +"' and xs:sequence/xs:element/@name='Fields']";
				NodeList assetNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
				if (assetNodes.getLength() != 0)
				{
					// Each type name is expected to match a single complexType; more than one
					// stops the mapping with an exception.
					if (assetNodes.getLength()>1)
						throw new RuntimeException("WTF");
					// The first segment takes its schema spelling and never gets an index.
					sb.append(name);
					if (assetTypes.length> 1)
						buildAssetType(assetTypes,1,type,sb,includeFirstIndex);
				}
			}
		}
		catch (XPathExpressionException e)
		{
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
	
	/**
	 * Builds an absolute select xpath from an asset type and a field xpath relative to it. Both
	 * are split on slashes, joined, and resolved like getCorrectedAssetPath, but with indices
	 * always on and the result rooted at /ECMFSpec/. For example, "episode" with "/Fields/Title"
	 * gives "/ECMFSpec/Episode/Fields/Title" when those names exist and no step is repeatable. A
	 * segment starting with @ is copied as is and ends the path.
	 */
	public String prepareSelectXpath(String assetType, String fieldXpath)
	{
		try
		{
			StringBuffer sb = new StringBuffer("/ECMFSpec/");
	
			String[] fieldPaths;
			
			// Drops the leading slash so split does not yield an empty first segment.
			if (fieldXpath.startsWith("/"))
				fieldPaths = fieldXpath.substring(1).split("/");
			else
				fieldPaths = fieldXpath.split("/");
			
			String[] assetTypes = assetType.split("/");
			String expression = "//xs:element[fn:upper-case(@name)='" + assetTypes[0].toUpperCase() + "']";
			Object result = getXpath().evaluate(expression, getSpec(), XPathConstants.NODESET);
			NodeList nodes = (NodeList)result;
			for (int i=0; i < nodes.getLength(); i++)
			{
				String type =  nodes.item(i).getAttributes().getNamedItem("type").getNodeValue();
				String name =  nodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
				String exp = "//xs:complexType[@name='" +type +"' and xs:sequence/xs:element/@name='Fields']";
				NodeList assetNodes =   (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
				if (assetNodes.getLength() != 0)
				{
					if (assetNodes.getLength()>1)
						throw new RuntimeException("WTF");
					String[] fullPath = combineArrays(assetTypes,fieldPaths);
					
					sb.append(name);
					if (fullPath.length > 1)
						buildAssetType(fullPath,1,type,sb, true);
				}
			}
			
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * All direct children of the named complexType, such as its xs:sequence, xs:complexContent or
	 * xs:attribute nodes.
	 */
	private NodeList getElementsofTypeExp(String type) throws XPathExpressionException
	{
		String exp = "//xs:complexType[@name='" + type + "']/*";
		return (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
	}
	
	/**
	 * Appends the step for path[pos] found inside currType and recurses through the rest of the
	 * path. Returns false when path[pos] is not among the type's elements. For xs:complexContent
	 * the base type is tried first, then the extension's own elements. Throws when the type offers
	 * neither a model group nor extension elements to search.
	 */
	private boolean buildAssetType(String[] path, int pos, String currType, StringBuffer sb, boolean includeIndex) throws XPathExpressionException
	{
		if (path[pos].startsWith("@"))
		{
			sb.append("/");
			sb.append(path[pos]);
			return true;
		}
		
		NodeList immediateChildren = getElementsofTypeExp(currType);

		NodeList childItems = null;
		
		for (int i = 0; i < immediateChildren.getLength(); i++)
		{
			Node node = immediateChildren.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice"))
			{
				// The first sequence, all or choice found is used; its child list may also hold
				// text nodes, which handleNodeList skips by name.
				childItems = immediateChildren.item(i).getChildNodes();
				break;
			}
			else if (nodeName.equals("xs:complexContent"))
			{
				// try the base type first, then the elements added by the extension
				String baseType =  getXpath().evaluate("xs:extension/@base", node);
				if (buildAssetType(path, pos, baseType, sb, includeIndex))
				{
					return true;
				}
				NodeList childNodes =   (NodeList)getXpath().evaluate("xs:extension/*/xs:element", node, XPathConstants.NODESET);
				if (childNodes.getLength() > 0)
				{
					childItems = childNodes;
				}
			}
		}
		if (childItems == null)
		{
			throw new RuntimeException("Error evaluating xpath " + String.join("/", path));
		}
		return handleNodeList(childItems, path, pos, sb, includeIndex);
	}

	/**
	 * Finds the xs:element whose name equals path[pos] ignoring case, appends its schema spelling,
	 * and continues into that element's type for the next segment. Returns true once path[pos]
	 * matches here, and false when nothing here does.
	 */
	private boolean handleNodeList(NodeList childItems, String[] path, int pos, StringBuffer sb, boolean includeIndex) throws XPathExpressionException
	{
		for (int j = 0; j < childItems.getLength(); j++)
		{
			Node childNode = childItems.item(j);
			if (childNode.getNodeName().equals("xs:element"))
			{
				String childAssetName = childItems.item(j).getAttributes().getNamedItem("name").getNodeValue();
				if (childAssetName.equalsIgnoreCase(path[pos]))
				{
					// No separator before the very first step, so a walk into an empty buffer gets
					// no leading slash.
					if (sb.length() > 0)
						sb.append("/");
					sb.append(childAssetName);
					Node maxOccursNode = childItems.item(j).getAttributes().getNamedItem("maxOccurs");
					// An absent maxOccurs means the default of one, so only explicitly repeatable
					// elements, such as maxOccurs "unbounded" or "5", get the index.
					if (includeIndex && maxOccursNode != null && !maxOccursNode.getNodeValue().equals("1"))
						sb.append("[1]");
					pos++;
					if (pos < path.length)
					{
						String childType = childItems.item(j).getAttributes().getNamedItem("type").getNodeValue();
						buildAssetType(path,pos,childType, sb, includeIndex);
					}
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Returns ECMF Complient section type whilst including the
     * asset hierarchy indices.
     * 
     * @param assetType
     * @param includeEcmf
     * @return the section path
     */
    public String getEcmfCompliantSectionTypeWIndices(String assetType, boolean includeEcmf)
    {
    	return getEcmfCompliantSectionType(assetType, includeEcmf, true);
    }
    
    /**
     * Returns just the asset path
     * @param assetType
     * @param includeEcmf
     * @return the section path
     */
    public String getEcmfCompliantSectionType(String assetType, boolean includeEcmf)
    {
    	return getEcmfCompliantSectionType(assetType, includeEcmf, false);
    }
    
    
	/**
	 * This method returns the XPATH to the asset specified in
	 * DDF format e/g
	 * 
	 * Package/Episode/TitleId to
	 * /ECMFSpec/Package/Episode/TitleId
	 * 
	 * @param assetType
	 * @return the section path
	 */
	private String getEcmfCompliantSectionType(String assetType, boolean includeEcmf, boolean includeIndex)
	{
		// Examples: "" or "//x" give "/"; "/a/b" is returned as is; "ECMFSpec/Package" gives
		// "/ECMFSpec/Package"; "Episode/TitleId" gives "/ECMFSpec/Package/" plus the corrected
		// path. includeEcmf and includeIndex only affect the last case.
		StringBuffer sb = new StringBuffer();
			
		if(assetType.isEmpty() || assetType.startsWith("//"))
		{
			return "/";
		}
		else if(assetType.startsWith("/"))
		{
			//No wrap needed
			return assetType;
		}
		else if(assetType.startsWith("ECMFSpec"))
		{
			//we just need to add the leading slash
			return "/" + assetType;
		}
		else
		{
			if(includeEcmf)
				sb.append("/ECMFSpec/");
				
			// Compared case-insensitively, so any type whose name starts with "package" is not
			// wrapped in a second Package step.
			if(!assetType.toUpperCase().startsWith("PACKAGE"))
			{
				sb.append("Package/");
			}
				// An unknown first segment makes this append nothing, leaving only the prefix,
				// e.g. "/ECMFSpec/Package/".
				sb.append(getCorrectedAssetPath(assetType, includeIndex));
				return sb.toString();
		}
	}

	/**
	 * True for the xpath of a custom field value, "/Fields/CustomFields/CustomField[@name=...".
	 */
	public static boolean isCustomField(String xpath)
	{
		return xpath.startsWith("/Fields/CustomFields/CustomField[@name=");
	}

	/**
	 * True when a section of the type occurs at most once in a document, so that it can be
	 * tested relative to /ECMFSpec: the root types, and types whose path holds no repeated step.
	 */
	public static boolean assetTypeIsKindaHasCardinality1(String assetType)
	{
		if (assetType.isEmpty() || assetType.startsWith("/"))
			return false;
		String upper = assetType.toUpperCase();
		if (upper.startsWith("ECMFSPEC") || upper.equals("PACKAGE") || upper.equals("SERIES"))
			return true;
		// Any "[1]" in the indexed path marks a repeatable step; an unknown type gives an empty
		// path with no bracket and so counts as single.
		return !instance.getCorrectedAssetPath(assetType, true).contains("[");
	}

	/**
	 * Doubles single quotes, so the value can stand in a single-quoted SQL literal.
	 */
	public static String encodeValue(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The patterns of the schema's simple type with the given name; empty if it has none.
	 */
	public List<String> getRegexsForSimpleType(String simpleTypeName)
	{
		List<String> regexs = new ArrayList<String>();
		// The descendant step also finds patterns inside nested restrictions of the type.
		String exp = "//xs:simpleType[@name='" + simpleTypeName + "']//xs:pattern/@value";
		try
		{
			NodeList nodes = (NodeList)getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
			{
				regexs.add(nodes.item(i).getNodeValue());
			}
		}
		catch (XPathExpressionException e)
		{
			throw new RuntimeException(e);
		}
		return regexs;
	}

	/**
	 * Each thread builds its XPath on first use and keeps it from then on.
	 */
	private XPath getXpath()
	{
		return xpath.get();
	}

	private Document getSpec()
	{
		return spec;
	}
	
	/**
	 * Resolves fn to the XPath functions namespace, so that fn:upper-case finds
	 * MyFunctionResolver. The empty prefix and any other prefix are resolved through the schema
	 * document's own namespace declarations.
	 */
	private class UniversalNamespaceResolver implements NamespaceContext 
	{
	  // the delegate  
	  private Document sourceDocument;

	  public UniversalNamespaceResolver(Document document) 
	  {    
	    sourceDocument = document;
	  }

	  @Override
	  public String getNamespaceURI(String prefix) 
	  {
	  	if (prefix.equals("")) 
	    {
	      return sourceDocument.lookupNamespaceURI(null);
	    }
	  	else if (prefix.equals("fn"))
			{
				return "http://www.w3.org/2005/xpath-functions";
			}
	    else
	    {
	    	return sourceDocument.lookupNamespaceURI(prefix);
	    }
	  }

	  @Override
	  public String getPrefix(String namespaceURI) 
	  {
	    return sourceDocument.lookupPrefix(namespaceURI);
	  }
	  
	  @SuppressWarnings("rawtypes")
		@Override
	  public Iterator getPrefixes(String namespaceURI) 
	  {
	  	return null;
	  }
	}

	/**
	 * Supplies the fn:upper-case used in name-matching queries; it returns null for every other
	 * function name.
	 */
	public class MyFunctionResolver implements XPathFunctionResolver
	{
		@Override
		public XPathFunction resolveFunction(QName fname, int arity)
		{
			if (fname == null)
				throw new NullPointerException("The function name cannot be null.");

	    if (fname.equals(new QName("http://www.w3.org/2005/xpath-functions", "upper-case", "fn")))
	       return new XPathFunction(){
	       	@Override
					public Object	evaluate(List args)
					{
						NodeList nodes = (NodeList)args.get(0);
						// Upper-cases the value of the argument's first node, e.g. an @name of
						// "Episode" gives "EPISODE".
						return nodes.item(0).getNodeValue().toUpperCase();
					}
	       };
	    return null;
		}
	}
}

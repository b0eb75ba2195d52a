package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tree of FieldTreeNode rooted at a node named "Fields" by default. It is flattened back into
 * Field objects whose xpaths carry one index per path segment.
 */
public class FieldTree implements Serializable {

	private static final long serialVersionUID = 2731536778238460299L;
	private static final String _ATTRIBUTE = "/@";
	private static final String _CLOSING_BRACE = "}";
	private static final String _OPENING_BRACE = "{";
	private static final String _TNS = "/";
	private static final String _FIELDS = "Fields";



	private FieldTreeNode rootElement;
	
	public FieldTree() {
		rootElement = new FieldTreeNode();
		rootElement.setName(_FIELDS);
		rootElement.setCurrentIndex(1);
	}
	
	public FieldTree(String rootName, Integer currentIndex) {
		rootElement = new FieldTreeNode();
		rootElement.setName(rootName);
		rootElement.setCurrentIndex(currentIndex);
	}

	
	public FieldTreeNode getRootElement() {
		return rootElement;
	}
	public void setRootElement(FieldTreeNode rootElement) {
		this.rootElement = rootElement;
	}
	
	public String toString() {
		return toList().toString();
	}
	
	public List<FieldTreeNode> toList() {
		List<FieldTreeNode> list = new ArrayList<FieldTreeNode>();
		walk(rootElement, list);
		return list;
	}

	
	private void walk(FieldTreeNode node, List<FieldTreeNode> list) {
		list.add(node);
		for (FieldTreeNode child : node.getChildren()) {
			walk(child, list);
		}
	}

	
	/**
	 * Perform a depth-first traversal of the tree to reconstruct the list of fields in the asset.
	 * @return list of fields
	 */
	public List<Field> depthFirstTraversal() {
		return depthFirstTraversal(new ArrayList<Field>(), rootElement, "");
	}
	
	
	/**
	 * Perform a depth-first traversal, adding fields to the field list as leaves are discovered.
	 * @param fieldList
	 * @param node
	 * @param xpath
	 * @return list of fields with xpaths set
	 */
	private List<Field> depthFirstTraversal(List<Field> fieldList, FieldTreeNode node, String xpath) {
		String name = node.getName();
		// The root always appears as "Fields" in the xpath, even when a custom root name was
		// passed to the constructor.
		if(rootElement == node)
			name = _FIELDS;
		
		// A node with null children is treated as a leaf.
		int childCount = (node.getChildren() != null) ? node.getChildren().size() : 0;
		boolean isAttribute = node.isAttribute();
		if (isAttribute) {
			// Each segment carries its index in braces, and attributes use "/@". Example:
			// /Fields{1}/Title{2}/@lang{1}.
			xpath += (_ATTRIBUTE + name + _OPENING_BRACE + node.getCurrentIndex() + _CLOSING_BRACE);
		}
		else {
			xpath += (_TNS + name + _OPENING_BRACE + node.getCurrentIndex() + _CLOSING_BRACE);
		}
		
		// if non-leaf continue traversal
		if (childCount > 0) {
			for (FieldTreeNode child : node.getChildren()) {
				depthFirstTraversal(fieldList, child, xpath);
			}
		}
		
		// if leaf then store
		if (node.getField() != null) {
			// This node is stored after its children, so the list is in post-order. A node with
			// both a field and children is stored too.
			List<Integer> indices = new ArrayList<Integer>();
			
			// Splitting "/Fields{1}/Title{2}" on "{" and reading up to each "}" gives indices [1,
			// 2].
			String[] indexSplit = xpath.split("\\{");
			for (String indexStr : indexSplit) {
				int bracket = indexStr.indexOf(_CLOSING_BRACE);
				if (bracket > -1) {
					indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
				}
			}
			
			
			if (isAttribute) {
				// An attribute's own index is dropped, so "/Fields{1}/Title{2}/@lang{1}" yields
				// [1, 2].
				indices = new ArrayList<Integer>(indices.subList(0, indices.size()-1));
			}
			
			Field f = new Field();
			f.setId(node.getField().getId());
			// Stripping the braces leaves "/Fields/Title/@lang".
			f.setTtvXPath(xpath.replaceAll("\\{[0-9]*\\}", ""));		// remove indices 
			f.setIndices(indices);
			f.setValue(node.getField().getValue());
			f.setAutoFill(node.getField().isAutoFill());
			f.setNullify(node.getField().isNullify());
			
			fieldList.add(f);
			
		}
		return fieldList;
		
	}
	
	
	
	
	/**
	 * Perform a level order traversal of the tree, and generate an orderly list of nodes
	 * @param queue
	 * @return list of nodes in level order
	 */
	public List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue) {
		List<FieldTreeNode> resultList = new ArrayList<FieldTreeNode>();
		// This renumbers the whole tree in place. The root is reset to 1, and every child is
		// renumbered by the loop below.
		rootElement.setCurrentIndex(1);
		// Entries already in the caller's queue are taken before the root, and their children are
		// numbered and listed as well.
		queue.offer(rootElement);
		resultList.add(rootElement);
		
		return breadthFirstTraversal(queue, resultList);
	}
	
	
	
	/**
	 * Perform a level order traversal of the tree, and generate an orderly list of nodes.
	 * 
	 * @param queue
	 * @param resultList
	 * @return populated resultList
	 * 
	 */
	private List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue, List<FieldTreeNode> resultList) {
	
		while (!queue.isEmpty()) {
			FieldTreeNode node = queue.remove();
			
			// number siblings sharing a name 1, 2, 3, ... in order of appearance
			HashMap<String,Integer> names = new HashMap<String,Integer>(); 
			// getChildren must not return null here.
			for (FieldTreeNode child : node.getChildren()) {
				String name = child.getName();
				if (names.containsKey(name)) {
					Integer index = names.get(name);
					++index;
					child.setCurrentIndex(index);
					names.put(name, index);
				}
				else {
					child.setCurrentIndex(1);
					names.put(name, 1);
				}
				queue.offer(child);
				resultList.add(child);
			}
		
		}
	
		return resultList;
	}
	

}

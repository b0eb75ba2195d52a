/*
 * Models one node in a tree of title configurations: a name, an optional localized alias, a path,
 * a parent link, child nodes and a list of metadata variables. addChild and setChildren set the
 * parent links, so a tree built through them can be walked upward with getParent and downward with
 * getChildren or getAllDescendants. A metadata lookup by xpath also searches the children of
 * nested ComplexVariable entries. Equality and hashing use the name when it is set, so two nodes
 * with the same name are equal.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class TitleConf {
	
	private UISpecification specification;
	private String name;
	private String alias;
	private String path;
	private TitleConf parent;
	private List<TitleConf> children = new ArrayList<TitleConf>();
	private List<Variable> metadata = new ArrayList<Variable>();
	
	public TitleConf(UISpecification specification) {
		this.specification = specification;
	}

	/**
	 * An unset or empty alias falls back to the name. Otherwise the alias is used as a key into
	 * the specification's resource bundle, and the raw alias is returned only when there is no
	 * bundle or no such key.
	 */
	public String getAlias() {
		if(alias == null || alias.length() == 0)
			return name;
		
		ResourceBundle bundle = specification.getBundle();
		if(bundle != null && bundle.containsKey(alias))
			return bundle.getString(alias);
		
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public UISpecification getSpecification() {
		return specification;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public TitleConf getParent() {
		return parent;
	}
	public void setParent(TitleConf parent) {
		this.parent = parent;
	}
	public String getParentName() {
		return parent != null ? parent.getName() : null;
	}
	public List<TitleConf> getChildren() {
		return children;
	}
	
	/**
	 * Each child gets this node as its parent before the list is stored. The caller's list itself
	 * is kept, not copied, and null becomes an empty list.
	 */
	public void setChildren(List<TitleConf> children) {
		if(children != null){
			for(TitleConf child : children){
				child.setParent(this);
			}
		}
		this.children = children != null ? children : new ArrayList<TitleConf>();
	}
	
	public List<Variable> getMetadata() {
		return metadata;
	}
	
	public void setMetadata(List<Variable> metadata) {
		this.metadata = metadata != null ? metadata : new ArrayList<Variable>();
	}
	
	/**
	 * Provides the metadata variable for the given xpath.
	 * 
	 * @param xpath
	 * @return the metadata variable for the given xpath or null if not found.
	 */
	public Variable getMetadataVariableByXPath(String xpath) {
		return getMetadataVariableByXPath(metadata, xpath);
	}
	
	/**
	 * Searches depth-first in list order. A variable whose own xpath matches wins; otherwise a
	 * ComplexVariable's children are searched before the next sibling, and the first match ends
	 * the loop.
	 */
	private Variable getMetadataVariableByXPath(List<Variable> variables, String xpath) {
		if(variables == null)
			return null;
		
		Variable match = null;
		for(Variable variable : variables) {
			if(xpath.equals(variable.getXPath())){
				match = variable;
			} else if (variable instanceof ComplexVariable){
				ComplexVariable complexVariable = (ComplexVariable) variable;
				match = getMetadataVariableByXPath(complexVariable.getChildren(), xpath);
			}
			
			if(match != null)
				break;
		}
		return match;
	}
	
	public TitleConf getChild(String name){
		if(children != null){
			for(TitleConf child : children){
				if(child.getName().equals(name))
					return child;
			}
		}
		return null;
	}
	
	public void addChild(TitleConf titleConf) {
		titleConf.setParent(this);
		children.add(titleConf);
	}
	
	public void addMetadata(Variable v){
		metadata.add(v);
	}
	
	/**
	 * Lists nodes in pre-order, each child followed by its own descendants, so a root with
	 * children A (which has child B) and C yields [A, B, C].
	 */
	public List<TitleConf> getAllDescendants() {
		List<TitleConf> allDescendants = new ArrayList<TitleConf>();
		
		for(TitleConf child : this.getChildren()){
			allDescendants.add(child);
			allDescendants.addAll(child.getAllDescendants());
		}
		
		return allDescendants;
	}
	
	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : super.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(name != null){
			return o instanceof TitleConf && name.equals(((TitleConf) o).name);
		}
		return super.equals(o);
	}

	public String toString(){
		String newLineString = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append("TitleConf:\n");
		sb.append("Name: " + name).append(" (").append(getAlias()).append(")").append(newLineString);
		sb.append("Parent Name: " + getParentName()).append(newLineString);
		
		sb.append("Metadata: \n");
		for(Variable v : metadata)
			sb.append(v).append(newLineString);
		
		sb.append("Children: \n");
		for(TitleConf child : children)
			sb.append(child).append(newLineString);
		
		return sb.toString();
	}

	public boolean hasChildren(){
		return children != null && !children.isEmpty();
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

}

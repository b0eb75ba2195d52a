/*
 * Holds a rule set's id, name and spec and its rules in a hash set. Rule defines no equals or
 * hashCode, so the set drops only a rule object added twice, not two rules with equal fields.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A named set of rules of one spec.
 */
public class RuleSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String spec;
	/**
	 * Starts empty, so addRule works on a new instance without setRules; setRules replaces the set
	 * object itself.
	 */
	private Set<Rule> rules = new HashSet<Rule>();

	public RuleSet() {
	}

	public RuleSet(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public Set<Rule> getRules() {
		return rules;
	}

	public void setRules(Set<Rule> rules) {
		this.rules = rules;
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}
}

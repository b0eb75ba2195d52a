/*
 * Defines the search operators, from comparisons and text matches to logical connectives and tier
 * checks, as an enum that JAXB maps to and from XML through @XmlEnum. lookUp resolves a name
 * case-insensitively. invert gives the negated operator for paired ones and the operator itself
 * for the rest.
 */
package com.sysavio.metadatamanager.search;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum LogicalOperator {
	EQUAL, LESSTHAN, GREATERTHAN, LESSTHANEQUAL, GREATERTHANEQUAL, ISEMPTY, ISNOTEMPTY, NOTEQUAL, CONTAINS, DOESNOTCONTAIN, IN, NOTIN, AND, OR, NOT, XOR,
	STARTSWITH, ENDSWITH, DOESNOTSTARTWITH, DOESNOTENDWITH, EVALCHILDFIELDS, LENGTHEQUALS, LENGTHLESSTHAN, LENGTHGREATERTHAN,
	REGEX, GREATERTHANTODAY, LESSTHANTODAY, CONTAINSUNPARSABLE, NOTGREATERTHANTODAY, NOTLESSTHANTODAY, DOESNOTCONTAINUNPARSABLE, TIER1EQUALS, TIER2EQUALS, TIER3EQUALS, TIER4EQUALS, ISNULL, ISNOTNULL, BETWEEN;

	/**
	 * Scans all constants linearly, so "notIn" resolves to NOTIN; a null or unknown name matches
	 * nothing and ends in IllegalArgumentException.
	 */
	public static LogicalOperator lookUp(String operator) {
		LogicalOperator [] allOper = LogicalOperator.values();
		for (LogicalOperator oper: allOper	) {
			if (oper.name().equalsIgnoreCase(operator)) {
				return oper;
			}
		}
		throw new IllegalArgumentException("No value found for " + operator);
	}

	public LogicalOperator invert() {
		switch(this) {
			case EQUAL : return NOTEQUAL;
			// Negating "less than" gives "greater than or equal", not GREATERTHAN, so the boundary
			// value moves to the other side; the other ordered comparisons follow the same rule.
			case LESSTHAN : return GREATERTHANEQUAL;
			case GREATERTHAN : return LESSTHANEQUAL;
			case LESSTHANEQUAL : return GREATERTHAN;
			case GREATERTHANEQUAL : return LESSTHAN;
			case ISEMPTY : return ISNOTEMPTY;
			case ISNOTEMPTY : return ISEMPTY;
			case NOTEQUAL : return EQUAL;
			case CONTAINS:
				return DOESNOTCONTAIN;
			case DOESNOTCONTAIN :
				return CONTAINS;
			case IN:
				return NOTIN;
			case NOTIN:
				return IN;
			case STARTSWITH :
				return DOESNOTSTARTWITH;
			case DOESNOTSTARTWITH :
				return STARTSWITH;
			case ENDSWITH :
				return DOESNOTENDWITH;
			case DOESNOTENDWITH :
				return ENDSWITH;
			case GREATERTHANTODAY :
				return NOTGREATERTHANTODAY;
			case NOTGREATERTHANTODAY :
				return GREATERTHANTODAY;
			case LESSTHANTODAY :
				return NOTLESSTHANTODAY;
			case NOTLESSTHANTODAY :
				return LESSTHANTODAY;
			case CONTAINSUNPARSABLE :
				return DOESNOTCONTAINUNPARSABLE;
			case DOESNOTCONTAINUNPARSABLE :
				return CONTAINSUNPARSABLE;
			// Tier checks, logical connectives, length checks, REGEX and EVALCHILDFIELDS map to
			// themselves, as do ISNULL, ISNOTNULL and BETWEEN through the default branch.
			case TIER1EQUALS :
				return TIER1EQUALS;
			case TIER2EQUALS :
				return TIER2EQUALS;		
			case TIER3EQUALS :
				return TIER3EQUALS;
			case TIER4EQUALS :
				return TIER4EQUALS;
			case AND:
				return AND;
			case OR:
				return OR;
			case NOT:
				return NOT;
			case XOR:
				return XOR;
			case EVALCHILDFIELDS:
				return EVALCHILDFIELDS;
			case LENGTHEQUALS:
				return LENGTHEQUALS;
			case LENGTHLESSTHAN:
				return LENGTHLESSTHAN;
			case LENGTHGREATERTHAN:
				return LENGTHGREATERTHAN;
			case REGEX:
				return REGEX;
			default : return this;
		}
		
	}
}

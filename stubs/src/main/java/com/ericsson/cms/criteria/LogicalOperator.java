/*
 * Stand-in for the outside criteria library, which cannot be had: the operators of a predicate,
 * each with the kind of right-hand side it takes. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public enum LogicalOperator {
    EQUAL(ParamType.VALUE), NOTEQUAL(ParamType.VALUE), LESSTHAN(ParamType.VALUE),
    GREATERTHAN(ParamType.VALUE), LESSTHANEQUAL(ParamType.VALUE), GREATERTHANEQUAL(ParamType.VALUE),
    ISNULL(ParamType.NONE), ISNOTNULL(ParamType.NONE), ISEMPTY(ParamType.NONE), ISNOTEMPTY(ParamType.NONE),
    CONTAINS(ParamType.VALUE), DOESNOTCONTAIN(ParamType.VALUE), IN(ParamType.LIST), NOTIN(ParamType.LIST),
    STARTSWITH(ParamType.VALUE), ENDSWITH(ParamType.VALUE), DOESNOTSTARTWITH(ParamType.VALUE),
    DOESNOTENDWITH(ParamType.VALUE), GREATERTHANTODAY(ParamType.VALUE), LESSTHANTODAY(ParamType.VALUE),
    EQUALTOTODAY(ParamType.NONE), NOTEQUALTOTODAY(ParamType.NONE), CONTAINSUNPARSABLE(ParamType.NONE),
    DOESNOTCONTAINUNPARSABLE(ParamType.NONE), NOTGREATERTHANTODAY(ParamType.VALUE),
    NOTLESSTHANTODAY(ParamType.VALUE), BETWEEN(ParamType.RANGE);

    private final ParamType paramType;

    LogicalOperator(ParamType paramType) {
        this.paramType = paramType;
    }

    public ParamType getParamType() {
        return paramType;
    }
}

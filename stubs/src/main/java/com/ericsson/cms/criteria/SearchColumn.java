/*
 * Stand-in for the outside criteria library, which cannot be had: a result column of a search,
 * a field xpath within a section type. Written from the callers in this repository.
 */
package com.ericsson.cms.criteria;

public class SearchColumn {
    private final String fieldName;
    private final String sectionType;

    public SearchColumn(String fieldName, String sectionType) {
        this.fieldName = fieldName;
        this.sectionType = sectionType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getSectionType() {
        return sectionType;
    }
}

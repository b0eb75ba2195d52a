/*
 * Pairs the two versions of one field from a comparison; either side may be null when the field
 * exists in only one asset, which the defined checks report.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

public class FieldDifference
        implements IFieldDifference {

    private IField field1;
    private IField field2;

    public FieldDifference() {}

    public FieldDifference(IField field1, IField field2){
        this.setField1(field1);
        this.setField2(field2);
    }

    @Override
    public IField getField1() {
        return field1;
    }

    public void setField1(IField field1) {
        this.field1 = field1;
    }

    @Override
    public IField getField2() {
        return field2;
    }

    public void setField2(IField field2) {
        this.field2 = field2;
    }

    /**
     * Both defined checks only test for null, so they say nothing about whether the two fields'
     * values match.
     */
    @Override
    public boolean isField1Defined() {
        return field1 != null;
    }

    @Override
    public boolean isField2Defined() {
        return field2 != null;
    }
}

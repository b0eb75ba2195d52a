/*
 * Read-only view of one field's two sides and whether each exists.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

public interface IFieldDifference {

    IField getField1();

    IField getField2();

    boolean isField1Defined();

    boolean isField2Defined();
}

/*
 * A field that also records three revision numbers: the current revision, the revision it was
 * added in and the revision it was deleted in. The no-arg constructor starts the current and added
 * revisions at 1 and deletion at 0. A copy from a plain field starts both at the next revision
 * number. A copy from another revision keeps that revision's add and delete numbers and takes the
 * next number as current.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class FieldRevision extends FieldBase implements IField, Serializable{
	private static final long serialVersionUID = -4056453451475237464L;

    // revision numbers
    private int revisionNumber;
    private int addRevision;
    private int deleteRevision;

	public FieldRevision() {
		super();
		init(1);
	}

	/**
	 * This constructor skips init, so all three revision numbers stay 0.
	 */
	public FieldRevision(String ttvXPath, String value) {
		super(ttvXPath, value);
	}
	
	public FieldRevision(IField copyFromField, NextRevision nextRevision) {

		// copy the superclass fields directly
		this.setTtvXPath(copyFromField.getTtvXPath());
        // The source's type is applied before the value, so setValue parses with it rather than
        // with the type derived from the xpath.
        if(copyFromField.getDataType() != null)
        	this.dataType = copyFromField.getDataType();
        this.setValue(copyFromField.getValue());
        this.setIndices(copyFromField.getIndices());

        if(copyFromField.getRoot() != null)
            this.setRoot(copyFromField.getRoot());
        if(copyFromField.getParentAsset() != null)
            this.setParentAsset(copyFromField.getParentAsset());
        
        // now add revision initialization
        if(copyFromField instanceof FieldRevision) {
        	// Only the current revision advances; add and delete history carry over unchanged.
        	this.setRevisionNumber(nextRevision.getRevisionNumber());
        	this.setAddRevision(((FieldRevision)copyFromField).getAddRevision());
        	this.setDeleteRevision(((FieldRevision)copyFromField).getDeleteRevision());
        }
        else
        	init(nextRevision.getRevisionNumber());
	}
	
	protected void init(int addRevisionNum) {
		this.revisionNumber = addRevisionNum;
		this.addRevision = addRevisionNum;
		// Deletion starts at 0 for every field that init sets up.
		this.deleteRevision = 0;
	}
	
	@Override
    public String toString() {
        return "[" + id + "] " + "(" + this.getAddRevision() + "," + this.getDeleteRevision() + "," + this.getRevisionNumber() + ")" + this.getTtvXPath() + ", " + this.getValue() + "," + this.getStoredIndices();
    }

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public int getAddRevision() {
		return addRevision;
	}

	public void setAddRevision(int addRevision) {
		this.addRevision = addRevision;
	}

	public int getDeleteRevision() {
		return deleteRevision;
	}

	public void setDeleteRevision(int deleteRevision) {
		this.deleteRevision = deleteRevision;
	}
}

package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class Field extends FieldBase implements IField, Serializable {
    private static final long serialVersionUID = -1623162525676872019L;

    /**
     * Transient, so all three flags come back false after deserialization.
     */
    private transient boolean nullify;
    private transient boolean autoFill;
    private transient boolean temporary;

    public Field() {
        super();
    }

    public Field(String ttvXPath, String value) {
        super(ttvXPath, value);
    }

    // constructor for the purpose of converting interface field into object
    public Field(IField copyFromField) {
        super(copyFromField);
    }

    public boolean isAutoFill() {
        return autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public boolean isNullify() {
        return nullify;
    }

    public void setNullify(boolean nullify) {
        this.nullify = nullify;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * autoFill and nullify are copied here, temporary is not; fillInClone copies the shared state but not root or parent asset.
     */
    @Override
    public Field clone() {
        Field clone = new Field();

        clone.autoFill = this.autoFill;
        clone.nullify = this.nullify;

        fillInClone(clone);
        return clone;
    }

}

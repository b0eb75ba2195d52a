package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class Field extends FieldBase implements IField, Serializable {

  /**
   * Transient, so serialization drops these flags and a deserialized Field has all three false.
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

  /**
   * Copies autoFill and nullify, but not temporary, which stays false in the clone.
   */
  public Field clone() {
    Field field = new Field();
    field.autoFill = this.autoFill;
    field.nullify = this.nullify;
    fillInClone(field);

    return field;
  }

  public boolean isTemporary() {
    return temporary;
  }

  public void setTemporary(boolean temporary) {
    this.temporary = temporary;
  }

}

/*
 * Carries one validation finding with a severity, a code and text, and optionally ties it to an
 * asset type, a field path and a display id. Instances come only from the two static factories.
 * Only fieldXPath and displayId can change afterwards, through their setters.
 */
package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;

public class TitleValidationMessage implements Serializable
{
    public static enum Type
    {
        Info,
        Warning,
        Error
    }
    
    private Type type;
    private String code;
    private String message;
    
    // if message pertains to an asset, collect here
    private String assetType;
    
    // if message pertains to a field, collect here
    private String fieldXPath;
    
    // if message pertains to a field embedded in a list of objects, collect them
    private String displayId;
    
    /**
     * Builds an Error-level message for an asset type; the code is set but message stays null, so
     * toString ends in ": null".
     */
    public static TitleValidationMessage createErrorAssetMessage(String assetType, String code) {
        TitleValidationMessage msg = new TitleValidationMessage(Type.Error, assetType);
        msg.code = code;
        return msg;
    }
    
    /**
     * General factory; assetType stays null because the one-argument constructor passes null.
     */
    public static TitleValidationMessage createMessage(Type type, String code, String message) {
        TitleValidationMessage msg = new TitleValidationMessage(type);
        msg.code = code;
        msg.message = message;
        return msg;
    }

    private TitleValidationMessage(Type type, String assetType) {
        this.type = type;
        this.assetType = assetType;
    }
    

    private TitleValidationMessage(Type type) {
        this(type, null);
    }
    
    public Type getType() {
        return type;
    }
    
    /**
     * Leaves out code and displayId, e.g. "[type=Warning, assetType=null, fieldXPath=null] :
     * text".
     */
    public String toString() {
        return "[type=" + type + ", assetType=" + assetType + ", fieldXPath=" + fieldXPath +"] : " + message;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getAssetType() {
        return assetType;
    }
    
    public String getFieldXPath() {
        return fieldXPath;
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setFieldXPath(String fieldXPath)
    {
        this.fieldXPath = fieldXPath;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }
}

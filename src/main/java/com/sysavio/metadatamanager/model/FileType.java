package com.sysavio.metadatamanager.model;

/**
 * The kind of a file, written as the text of its /Fields/Locator/Description/Text field.
 */
public enum FileType {ORIGINAL}

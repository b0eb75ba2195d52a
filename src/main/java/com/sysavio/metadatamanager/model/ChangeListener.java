/*
 * Callback that receives a field's xpath, its asset's path, and the old and new text of its value.
 */
package com.sysavio.metadatamanager.model;

@FunctionalInterface
public interface ChangeListener {
    void handleChange(String fieldName, String assetPath, String oldValue, String newValue);
}

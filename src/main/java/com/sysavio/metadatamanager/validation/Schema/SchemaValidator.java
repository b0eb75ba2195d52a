/*
 * Keeps a logical name and a schema resource location for an IValidator, stores both as given
 * without loading or checking the resource, and returns them through getters.
 */
package com.sysavio.metadatamanager.validation.Schema;

import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

public class SchemaValidator implements IValidator {

    private String name;
    private String schemaResource;

    public SchemaValidator(String logicalName, String resourceLocation) {
        this.name = logicalName;
        this.schemaResource = resourceLocation;
    }

    public String getSchemaResource() {
        return schemaResource;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<ValidationError> validate(Document doc) {
        throw new RuntimeException("Operation not yet implemented.");
    }
}

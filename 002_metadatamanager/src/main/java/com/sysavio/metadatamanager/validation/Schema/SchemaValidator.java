package com.sysavio.metadatamanager.validation.Schema;

import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Keeps a validator name and a schema resource path, both stored as given.
 */
public class SchemaValidator implements IValidator
{

	private String name;
	private String schemaResource;
	
	public String getSchemaResource()
	{
		return schemaResource;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Neither argument is checked for null or for whether the resource exists.
	 */
	public SchemaValidator(String name, String schemaResource)
	{
		this.name = name;
		this.schemaResource = schemaResource;
	}

	@Override
	public List<ValidationError> validate(Document doc)
	{
		throw new RuntimeException("Operation not yet implemented.");
	}

}

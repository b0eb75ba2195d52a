/*
 * Contract for a named check that reports ValidationError entries for a spec XML Document.
 */
package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

public interface IValidator
{
    public String getName();
    
    public List<ValidationError> validate( Document specXmlContent );
}

package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.TranslationException;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * ITranslator provides methods for translating specs
 * <p>
 * Concrete implementations of this interface should each represent transforms
 * in one direction. to And from translations should be separate concrete classes
 *
 */
public interface ITranslator
{
    /**
     *
     * @param specContent Document expected to conform to a canonical XML format
     * @return Document conforming to the spec from which this translator can be used
     */
	public Document translate( Document specContent ) 
			throws TranslationException;

    /**
     * @param transformFile Input stream referencing the file from which the translator should load
     * its XSL transformation
     */
	public void setXslStream( InputStream transformFile );

	/**
	 * Set up alongside setXslStream. Each instance translates in one direction only, so to and
	 * from translations need separate instances.
	 */
	public void setClassLoader( ClassLoader classLoader );
}

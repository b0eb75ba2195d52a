/*
 * Applies an XSL stylesheet to a DOM document and returns the output as a new DOM document. There
 * are two ways to set it up. The two-argument constructor stores a class-loader path in a
 * per-thread holder, which compiles a Transformer on first use in each thread. The deprecated
 * route is the no-argument constructor, then setClassLoader, then setXslStream, which compiles one
 * Transformer that every caller of this instance shares. translate uses the shared Transformer
 * once it exists, and otherwise the per-thread one.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class XslTranslator implements ITranslator
{
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * @deprecated - use new class
	 * 
	 * {@link XslTranslator(ClassLoader classLoader, String xslPath)}
	 */
	@Deprecated
	private TransformerFactory tf;

	/**
	 * @deprecated - use new class
	 * {@link XslTranslator(ClassLoader classLoader, String xslPath)}
	 */
	@Deprecated
	private InputStream xslStream;

	/**
	 * @deprecated - use new class
	 * {@link XslTranslator(ClassLoader classLoader, String xslPath)}
	 */
	@Deprecated
	private ClassLoader classLoader;

	/**
	 * @deprecated - use new class
	 * {@link XslTranslator(ClassLoader classLoader, String xslPath)}
	 */
	@Deprecated
	private Transformer transformer = null;

	/**
	 * Stays null after the no-argument constructor, so that route needs setXslStream before
	 * translate.
	 */
	private TransformerThreadLocal transformerLocal; 

	/**
	 * ThreadLocal Transformer for XSLT translations<br/>
	 */
	private static class TransformerThreadLocal extends ThreadLocal<Transformer> {
		private String xslPath;
		private ClassLoader classLoader;

		public TransformerThreadLocal(String xslPath,ClassLoader classLoader){
			this.xslPath = xslPath;
			this.classLoader=classLoader;
		}

		/**
		 * Runs once per thread, on that thread's first get. The stylesheet stream is closed as
		 * soon as compilation ends. Relative URIs in the stylesheet resolve through a
		 * ResourceResolver over the same loader. Any failure, including a missing resource, is
		 * rethrown unchecked, and because no value is stored, the next get tries again.
		 */
		@Override
		protected Transformer initialValue()
		{
			if (classLoader == null)
			{
				throw new RuntimeException("Failed to create Transformer, classloader not set");
			}
			if (xslPath == null)
			{
				throw new RuntimeException("Failed to create Transformer, xslPath not defined");
			}
			try (InputStream xslStream = classLoader.getResourceAsStream(xslPath))
			{
				TransformerFactory tf = XmlUtil.createTransformerFactory(classLoader);
				tf.setURIResolver(new ResourceResolver(classLoader));
				return tf.newTransformer(new StreamSource(xslStream));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	};


	/**
	 * @deprecated - use the constructor {@link #XslTranslator(ClassLoader classLoader, String xslPath)} instead.
	 * It loads the xsl file using classloader.getResourceAsStream instead of
	 * using {@link #setXslStream(InputStream)}.
	 */
	@Deprecated
	public XslTranslator()
	{

	}

	public XslTranslator(ClassLoader classLoader, String xslPath)
	{
		transformerLocal = new TransformerThreadLocal(xslPath, classLoader);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.ITranslator#setXslStream(java.io.InputStream)
	 */
	@Override
	@Deprecated
	public void setXslStream(InputStream xslStream)
	{
		this.xslStream = xslStream;
		try
		{
			// The factory is built once and kept, so later calls reuse the class loader that was
			// set before the first call.
			if (tf == null)
			{  
				tf = XmlUtil.createTransformerFactory(classLoader);
				tf.setURIResolver(new ResourceResolver(classLoader));
			}     


			// Replaces any earlier shared Transformer; translate then prefers it over the
			// per-thread one.
			transformer = tf.newTransformer(new StreamSource(this.xslStream));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.ITranslator#translate(org.w3c.dom.Document)
	 */
	@Override
	public Document translate(Document doc) throws TranslationException
	{
		logger.debug("In Translate");
		DocumentBuilder dBuilder = null;
		Transformer t = null;
		try
		{
			dBuilder = XmlUtil.borrowDocumentBuilder();
			// This empty document is the DOMResult target, so the transform writes into it and it
			// becomes the return value.
			Document docOut = dBuilder.newDocument();
			DOMResult result = new DOMResult(docOut);
			if (transformer == null) {
				t = transformerLocal.get();
			}
			else {
				t = transformer;
			}
			t.transform(new DOMSource(doc), result);
			return docOut;
		}
		catch (Exception e)
		{
			// Every failure, transformation errors included, surfaces as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.ITranslator#setClassLoader(java.lang.ClassLoader)
	 */
	@Override
	@Deprecated
	public void setClassLoader(ClassLoader loader)
	{
		// Read only when setXslStream first creates the factory, so it must be called before that.
		classLoader = loader;
	}

}

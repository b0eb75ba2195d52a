package com.sysavio.metadatamanager.specimpl.ttv.schema;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

/**
 * Loads the ECMF schema, ECMFSpec.xsd beside this class, as a namespace-aware document.
 */
public class SpecLoader {

	private static final String SPEC = "ECMFSpec.xsd";

	public Document getSpecAsDocument() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try (InputStream is = SpecLoader.class.getResourceAsStream(SPEC)) {
			return factory.newDocumentBuilder().parse(is);
		}
	}
}

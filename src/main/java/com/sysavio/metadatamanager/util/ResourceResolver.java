package com.sysavio.metadatamanager.util;

import java.io.InputStream;
import java.net.URL;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves stylesheet imports and includes as resources of a class loader, this class's own
 * unless another is given. An href that is no such resource is left to the default resolution.
 */
public class ResourceResolver implements URIResolver {

	private final ClassLoader classLoader;

	public ResourceResolver() {
		this(ResourceResolver.class.getClassLoader());
	}

	public ResourceResolver(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	public Source resolve(String href, String base) {
		String name = href.startsWith("/") ? href.substring(1) : href;
		URL url = classLoader.getResource(name);
		if (url == null) {
			return null;
		}
		InputStream is = classLoader.getResourceAsStream(name);
		return new StreamSource(is, url.toExternalForm());
	}

}

/*
 * Looks up spec handlers by specification name, or by asking each handler whether it recognizes a
 * metadata document. The handler map is static and shared by every caller. Each constructor and
 * setHandlers replace that map, and any lookup made before one of them runs throws
 * NullPointerException.
 */
package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class SpecHandlerFactory {

	private static Map<String,ISpecHandler> handlers;

	public SpecHandlerFactory(Map<String,ISpecHandler> handlers) {
		SpecHandlerFactory.handlers = handlers;
	}
	
	public SpecHandlerFactory() {
		// The default map is a TreeMap, so the document lookup below tries handlers in sorted key
		// order.
		handlers = new TreeMap<String,ISpecHandler>();
	}

	public static ISpecHandler getInstance(String specification) {
		return handlers.get(specification);
	}

	@Deprecated
	// Use getInstance(String specification)
	public static ISpecHandler getInstance(Spec specification) {
		return handlers.get(specification.toString());
	}

	public static Map<String,ISpecHandler> getHandlers() {
		return handlers;
	}

	public static void setHandlers(Map<String,ISpecHandler> handlers) {
		SpecHandlerFactory.handlers = handlers;
	}

	// returns the first handler that recognizes the document
	public static ISpecHandler getInstance(Document metadataDoc) {
		Iterator<Map.Entry<String, ISpecHandler>> it = handlers.entrySet().iterator();
		while (it.hasNext()) {
			ISpecHandler handler = it.next().getValue();
			// A non-null alias counts as recognition. If no handler returns one, the loop ends and
			// null is returned.
			String spec = handler.getSpecAlias(metadataDoc);
			if (spec != null)
				return handler;
		}
		return null;
	}
}

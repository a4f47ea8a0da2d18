/*
 * Registry holding one shared instance per card handler, keyed by each handler's TCARD_KEY and
 * filled once when the class loads. Instances are reused across calls, so handlers must keep no
 * per-request state.
 */
package com.mimetro.touch.camunda.taf.tcards;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TCardHandlerFactory {

	private static final Logger log = LoggerFactory.getLogger(TCardHandlerFactory.class);
	
	private static final Map<String, TCardHandler> handlers = new HashMap<String, TCardHandler>();
	
	static {
		handlers.put(AuthenticationCardHandler.TCARD_KEY, new AuthenticationCardHandler());
		handlers.put(InputCardHandler.TCARD_KEY, new InputCardHandler());
		handlers.put(NavigationCardHandler.TCARD_KEY, new NavigationCardHandler());
		handlers.put(DefaultCardHandler.TCARD_KEY, new DefaultCardHandler());
	}
	
	public static TCardHandler getHandler(String formKey) {
		// Returns null for an unregistered key.
		return handlers.get(formKey);
	}
	
	public static TCardHandler suggestHandler(String formKey) {
		TCardHandler handler = getHandler(formKey);
		// Unknown or null keys fall back to the default card handler, so this does not return null
		// while that entry stays registered.
		if (null == handler)
			handler = getHandler(DefaultCardHandler.TCARD_KEY);
		log.debug("TCard hanlder {} found for key {}", handler.getClass().getSimpleName(), formKey);
		return handler;
	}
	
}

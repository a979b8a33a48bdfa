/* Stand-in for the maker's profile library: the scheme handlers, by scheme name. */
package com.sshtools.profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionManager {

	private static final ConnectionManager INSTANCE = new ConnectionManager();

	private final Map<String, SchemeHandler<? extends ProfileTransport<?>>> handlers = new LinkedHashMap<>();

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	public synchronized void registerSchemeHandler(SchemeHandler<? extends ProfileTransport<?>> handler) {
		handlers.put(handler.getName(), handler);
	}

	/**
	 * @return the handler registered for the scheme, or null
	 */
	public synchronized SchemeHandler<? extends ProfileTransport<?>> getSchemeHandler(String scheme) {
		return handlers.get(scheme);
	}

	/**
	 * @return the handlers in the order they were registered
	 */
	public synchronized List<SchemeHandler<? extends ProfileTransport<?>>> getSchemeHandlers() {
		return new ArrayList<>(handlers.values());
	}
}

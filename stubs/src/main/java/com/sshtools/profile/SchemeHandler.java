/*
 * Stand-in for the maker's profile library: makes the transports of one URI scheme. Handlers are
 * registered with the ConnectionManager under their name.
 */
package com.sshtools.profile;

import java.io.IOException;

public abstract class SchemeHandler<T extends ProfileTransport<?>> {

	private final String name;
	private final String description;

	protected SchemeHandler(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public abstract T createProfileTransport(ResourceProfile<T> profile)
			throws ProfileException, IOException, AuthenticationException;

	public abstract SchemeOptions createSchemeOptions();
}

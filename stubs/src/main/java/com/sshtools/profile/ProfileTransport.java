/*
 * Stand-in for the maker's profile library: the connection a profile is opened over. V is the
 * session type the transport serves.
 */
package com.sshtools.profile;

import java.io.IOException;

public interface ProfileTransport<V> {

	void init(V session);

	boolean connect(ResourceProfile<? extends ProfileTransport<V>> profile, Object parentUIComponent)
			throws ProfileException, AuthenticationException;

	void disconnect() throws IOException;

	boolean isConnected();

	default boolean isConnectionPending() {
		return false;
	}

	ResourceProfile<? extends ProfileTransport<V>> getProfile();

	String getHostDescription();

	String getProtocolDescription();

	String getTransportDescription();

	boolean isProtocolSecure();

	boolean isTransportSecure();

	default Object getProvider() {
		return null;
	}

	default boolean isCloneTransportSupported() {
		return false;
	}

	default ProfileTransport<V> cloneTransport(V session) throws CloneNotSupportedException, ProfileException {
		throw new CloneNotSupportedException();
	}
}

/* Stand-in for the maker's host-discovery library: a service found on a host. */
package com.nervepoint.discoinferno.domain;

import java.net.InetAddress;

public interface HostService {

	enum HostServiceType {
		remoteAccess
	}

	String getName();

	InetAddress getAddress();

	int getPort();
}

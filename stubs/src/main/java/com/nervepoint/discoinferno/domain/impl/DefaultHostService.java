/* Stand-in for the maker's host-discovery library: a found service's details. */
package com.nervepoint.discoinferno.domain.impl;

import com.nervepoint.discoinferno.domain.HostService;

import java.net.InetAddress;

public class DefaultHostService implements HostService {

	private final String version;
	private final String product;
	private final String name;
	private final HostServiceType type;
	private final InetAddress address;
	private final int port;
	private final String location;

	public DefaultHostService(String version, String product, String name, HostServiceType type, InetAddress address,
			int port, String location) {
		this.version = version;
		this.product = product;
		this.name = name;
		this.type = type;
		this.address = address;
		this.port = port;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InetAddress getAddress() {
		return address;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return name + " " + version + " (" + product + ", " + type + ") at " + location;
	}
}

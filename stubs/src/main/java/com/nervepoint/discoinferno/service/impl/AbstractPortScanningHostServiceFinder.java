/* Stand-in for the maker's host-discovery library: scans each address on the finder's ports. */
package com.nervepoint.discoinferno.service.impl;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.event.ProgressCallback;
import com.nervepoint.discoinferno.event.ProgressPhase;
import com.nervepoint.discoinferno.service.HostServiceFinder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPortScanningHostServiceFinder implements HostServiceFinder {

	private final String name;
	private final int[] ports;

	protected AbstractPortScanningHostServiceFinder(String name, int[] ports) {
		this.name = name;
		this.ports = ports;
	}

	/**
	 * Probes the address and port, returning the service found there or null for none.
	 */
	protected abstract HostService scanPort(InetAddress address, int port, ProgressCallback callback,
			ProgressPhase phase);

	@Override
	public List<HostService> findServices(List<InetAddress> addresses, ProgressCallback callback) {
		ProgressPhase phase = new ProgressPhase(name, addresses.size() * ports.length);
		List<HostService> found = new ArrayList<>();
		int step = 0;
		for (InetAddress address : addresses) {
			for (int port : ports) {
				callback.progress(phase, step++, address.getHostName() + ":" + port);
				HostService service = scanPort(address, port, callback, phase);
				if (service != null)
					found.add(service);
			}
		}
		return found;
	}
}

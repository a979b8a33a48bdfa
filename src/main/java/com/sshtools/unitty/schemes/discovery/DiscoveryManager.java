package com.sshtools.unitty.schemes.discovery;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.event.ProgressCallback;
import com.nervepoint.discoinferno.service.HostServiceFinder;
import com.sshtools.profile.ProfileTransport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the host service finders (those listed as services of {@link HostServiceFinder}) over a
 * host and hands every service found to each handler, collecting the profiles they make.
 */
public class DiscoveryManager {

	private static DiscoveryManager instance;

	private final List<DiscoveryHandler> handlers = new CopyOnWriteArrayList<>();

	public static synchronized DiscoveryManager getInstance() {
		if (instance == null)
			instance = new DiscoveryManager();
		return instance;
	}

	public void addHandler(DiscoveryHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Scans the host. Each scan loads new finders, so scans may run at the same time.
	 */
	public List<DiscoveredService<? extends ProfileTransport<?>>> scan(String host, ProgressCallback callback)
			throws UnknownHostException {
		List<InetAddress> addresses = Collections.singletonList(InetAddress.getByName(host));
		List<DiscoveredService<? extends ProfileTransport<?>>> found = new ArrayList<>();
		for (HostServiceFinder finder : ServiceLoader.load(HostServiceFinder.class,
				DiscoveryManager.class.getClassLoader())) {
			for (HostService service : finder.findServices(addresses, callback)) {
				for (DiscoveryHandler handler : handlers)
					found.addAll(handler.handleHostService(service));
			}
		}
		return found;
	}
}

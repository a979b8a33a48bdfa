/* Stand-in for the maker's host-discovery library: finds services on hosts; implementations are
 * listed in META-INF/services/com.nervepoint.discoinferno.service.HostServiceFinder. */
package com.nervepoint.discoinferno.service;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.event.ProgressCallback;

import java.net.InetAddress;
import java.util.List;

public interface HostServiceFinder {

	List<HostService> findServices(List<InetAddress> addresses, ProgressCallback callback);
}

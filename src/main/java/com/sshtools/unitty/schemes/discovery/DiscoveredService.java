/*
 * Pairs a service found by a discovery scan with the profile that would open it. Both are fixed at
 * construction.
 */
package com.sshtools.unitty.schemes.discovery;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;

/**
 * A host service found by a scan, with the profile that opens it.
 */
public class DiscoveredService<T extends ProfileTransport<?>> {

	private final ResourceProfile<T> profile;
	private final HostService service;

	public DiscoveredService(ResourceProfile<T> profile, HostService service) {
		this.profile = profile;
		this.service = service;
	}

	public ResourceProfile<T> getProfile() {
		return profile;
	}

	public HostService getService() {
		return service;
	}

	@Override
	public String toString() {
		// A JList shows this text for each entry by default: the service's own text followed by
		// the profile URI in brackets.
		return service + " (" + profile.getURI() + ")";
	}
}

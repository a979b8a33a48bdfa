package com.sshtools.unitty.schemes.discovery;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.unitty.api.UniTTYSchemeHandler;

import java.util.Collection;

/**
 * Joins the {@link DiscoveryManager} to turn the host services a scan finds into profiles, and
 * profiles of its scheme back into host services.
 */
public interface DiscoveryHandler {

	/**
	 * @return the profiles the service can be opened as, empty when the service is not this
	 *         handler's
	 */
	Collection<DiscoveredService<? extends ProfileTransport<?>>> handleHostService(HostService service);

	/**
	 * @return the host service the profile points at, or null when the handler is not this
	 *         one's scheme
	 */
	HostService createHostService(UniTTYSchemeHandler<? extends ProfileTransport<?>> handler,
			ResourceProfile<?> profile);
}

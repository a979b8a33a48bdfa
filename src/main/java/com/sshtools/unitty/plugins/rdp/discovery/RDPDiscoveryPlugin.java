package com.sshtools.unitty.plugins.rdp.discovery;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.domain.impl.DefaultHostService;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.schemes.discovery.DiscoveredService;
import com.sshtools.unitty.schemes.discovery.DiscoveryHandler;
import com.sshtools.unitty.schemes.discovery.DiscoveryManager;
import com.sshtools.unitty.schemes.rdp.RDPProtocolTransport;
import com.sshtools.unitty.schemes.rdp.RDPSchemeHandler;
import com.sshtools.unitty.schemes.rdp.RDPSchemeOptions;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import plugspud.Plugin;
import plugspud.PluginException;

public class RDPDiscoveryPlugin implements Plugin<UniTTY>, DiscoveryHandler {

	@Override
	public void startPlugin(UniTTY application) throws PluginException {
		ConnectionManager.getInstance().registerSchemeHandler(new RDPSchemeHandler());
		DiscoveryManager.getInstance().addHandler(this);

	}

	@Override
	public Collection<DiscoveredService<? extends ProfileTransport<?>>> handleHostService(HostService service) {
		try {
			// The match is by exact, case-sensitive service name, and any other name falls through
			// to the empty list.
			if (service.getName().equals("RDP")) {
				ResourceProfile<RDPProtocolTransport> profile = new ResourceProfile<RDPProtocolTransport>(
						new URI("rdp://" + service.getAddress().getHostName() + ":" + service.getPort()));
				profile.setSchemeOptions(new RDPSchemeOptions());
				return Arrays.asList(new DiscoveredService<RDPProtocolTransport>(profile, service));
			}
		} catch (Exception e) {
		}
		return Collections.emptyList();
	}

	@Override
	public HostService createHostService(UniTTYSchemeHandler<? extends ProfileTransport<?>> handler,
			ResourceProfile<?> profile) {

		// Profiles from any other scheme handler get null, as does a profile whose address cannot
		// be resolved.
		if (handler instanceof RDPSchemeHandler) {
			try {
				return new DefaultHostService("Unknown", "Unknown", "RDP", HostService.HostServiceType.remoteAccess,
						profile.getAddress(), profile.getURI().getPort(), profile.getURI().toString());
			} catch (UnknownHostException e) {
			}
		}
		return null;
	}
}

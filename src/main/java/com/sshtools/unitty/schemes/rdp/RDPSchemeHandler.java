/*
 * Registers the "rdp" scheme with the application. It supplies a single host tab for editing a
 * profile, a new RDPProtocolTransport for each profile, empty RDPSchemeOptions and an
 * RDPVirtualSession as the tab of a connection. The handler keeps no state, so init has nothing to
 * store.
 */
package com.sshtools.unitty.schemes.rdp;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;

import java.util.Collections;
import java.util.List;

/**
 * Handler of "rdp" profiles, as made by discovery or by File &gt; New Connection.
 */
public class RDPSchemeHandler extends UniTTYSchemeHandler<RDPProtocolTransport> {

	public RDPSchemeHandler() {
		super("rdp", "Remote Desktop", 60, "Remote Display", RDPVirtualSession.RDP_ICON,
				RDPVirtualSession.MEDIUM_RDP_ICON, RDPVirtualSession.LARGE_RDP_ICON, true, false);
	}

	@Override
	public List<SshToolsConnectionTab<RDPProtocolTransport>> createTabs() {
		// A one-element immutable list, so the connection dialog shows just this host tab, which
		// is given RDPProtocolTransport.DEFAULT_PORT.
		return Collections.singletonList(new DefaultURIConnectionHostTab<RDPProtocolTransport>("rdp", 1, 1,
				RDPProtocolTransport.DEFAULT_PORT, 0, 0));
	}

	@Override
	public RDPProtocolTransport createProfileTransport(ResourceProfile<RDPProtocolTransport> profile) {
		// A new transport is made on every call, and the profile argument is not read.
		return new RDPProtocolTransport();
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return new RDPSchemeOptions();
	}

	@Override
	public void init(UniTTYContext application) {
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager,
			ResourceProfile<RDPProtocolTransport> profile) {
		// The manager is not passed on; the session gets only the profile.
		return new RDPVirtualSession(profile);
	}
}

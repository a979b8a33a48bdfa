/*
 * Binds the "vnc" scheme to shared RFB pieces: sessions are RFB virtual terminals, the settings
 * tabs are the RFB host, advanced and password tabs, and it supplies its own transport and option
 * objects. init must run before createVirtualSession, because that method reads the plugin manager
 * through the context stored by init.
 */
package com.sshtools.unitty.schemes.vnc;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.schemes.rfb.RFBAdvancedTab;
import com.sshtools.unitty.schemes.rfb.RFBHostTab;
import com.sshtools.unitty.schemes.rfb.RFBPasswordTab;
import com.sshtools.unitty.schemes.rfb.RFBVirtualTerminal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VNCSchemeHandler extends UniTTYSchemeHandler<VNCProtocolTransport> {

	/**
	 * Null until init stores the context; createVirtualSession dereferences it unguarded, so
	 * calling it earlier throws NullPointerException.
	 */
	private UniTTYContext application;

	public VNCSchemeHandler() {
		// Reuses the three RFB icon sizes, so VNC entries look the same as other RFB-based
		// schemes.
		super("vnc", "VNC", 50, "Remote Display", RFBVirtualTerminal.RFB_ICON, RFBVirtualTerminal.MEDIUM_RFB_ICON,
				RFBVirtualTerminal.LARGE_RFB_ICON, true, false);
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager, ResourceProfile<VNCProtocolTransport> profile) {
		// Every call builds a fresh terminal bound to the given profile; nothing is cached between
		// sessions.
		RFBVirtualTerminal term = new RFBVirtualTerminal(profile);
		// The FTP action is only offered when the RFBFTP plugin is installed
		if (application.getPluginManager().getPlugin("RFBFTP") != null)
			term.registerAction(createAction("com.sshtools.unitty.schemes.rfbftp.RFBFTPAction", term));
		return term;
	}

	@Override
	public List<SshToolsConnectionTab<VNCProtocolTransport>> createTabs() {
		// All three tabs get the same "Connection" title. Arrays.asList returns a fixed-size list,
		// so callers cannot add or remove tabs from it.
		return Arrays.asList(
				new RFBHostTab<VNCProtocolTransport>("Connection"), new RFBAdvancedTab<VNCProtocolTransport>("Connection"), new RFBPasswordTab<VNCProtocolTransport>("Connection"));
	}

	@Override
	public VNCProtocolTransport createProfileTransport(ResourceProfile<VNCProtocolTransport> profile)
			throws ProfileException, IOException, AuthenticationException {
		// The profile is not read here; each call returns a new, separate transport instance.
		return new VNCProtocolTransport();
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return new VNCSchemeOptions();
	}

	@Override
	public void init(UniTTYContext application) {
		// Keeps the context for later plugin lookups.
		this.application = application;
	}

}

/*
 * Connects an RFB session's display engine straight to a VNC server. init must run first to store
 * the session. connect then stores the profile, configures the engine from the profile's bandwidth
 * profile, installs a password supplier and opens the connection to the profile's host and port.
 * Every later call reads the stored session and profile. getPort and getHostDescription both
 * depend on the profile that connect stored. The password is looked up only when the engine calls
 * the supplier, first from the profile and then from a prompt.
 */
package com.sshtools.unitty.schemes.vnc;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.rfb.RFBEngine;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.schemes.rfb.RFBAdvancedTab;
import com.sshtools.unitty.schemes.rfb.RFBHostTab;
import com.sshtools.unitty.schemes.rfb.RFBPasswordTab;
import com.sshtools.unitty.schemes.rfb.RFBVirtualTerminal;
import com.sshtools.unitty.schemes.rfb.RFBProfileTransport;

import java.awt.Component;
import java.io.IOException;

/**
 * Connects the session's display straight to the VNC server the profile names, with the chosen
 * bandwidth settings. A server that asks for VNC authentication gets the profile's password, or
 * the user is asked for it.
 */
public class VNCProtocolTransport implements RFBProfileTransport {

	/**
	 * Set by init; connect, disconnect and the engine lookups all go through this session's
	 * display.
	 */
	private RFBVirtualTerminal session;
	/**
	 * Null until connect runs; getHostDescription reports "Not connected." while it is null.
	 */
	private ResourceProfile<? extends ProfileTransport<RFBVirtualTerminal>> profile;

	@Override
	public void init(RFBVirtualTerminal session) {
		this.session = session;
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<RFBVirtualTerminal>> profile,
			Object parentUIComponent) throws ProfileException, AuthenticationException {
		this.profile = profile;
		// Needs init to have run first, or session is null and this line throws.
		RFBEngine engine = session.getDisplay().getEngine();
		engine.configure(RFBAdvancedTab.getBandwidthProfile(profile).getProperties());
		// Passing a supplier instead of a value defers the profile lookup and any prompt until the
		// engine calls it.
		engine.setPasswordSupplier(() -> getPassword(parentUIComponent));
		try {
			engine.connect(profile.getURI().getHost(), getPort());
			return true;
		} catch (IOException | RuntimeException e) {
			// Runtime exceptions are wrapped too, so the caller always gets a ProfileException
			// whose message starts with host:port, e.g. "Could not connect to localhost:1. "
			// followed by the cause's message.
			throw new ProfileException("Could not connect to " + getHostDescription() + ". " + e.getMessage(), e);
		}
	}

	private String getPassword(Object parentUIComponent) {
		// The empty default means a missing property and an empty stored password both fall
		// through to the prompt.
		String password = profile.getApplicationProperty(RFBPasswordTab.PASSWORD, "");
		if (!password.isEmpty())
			return password;
		// VNC authentication has no user; the prompt names the server instead.
		char[] asked = SafeAuthenticator.getInstance().getPassword(
				parentUIComponent instanceof Component ? (Component) parentUIComponent : null,
				profile.getURI().getScheme(), getHostDescription(), null);
		// A null answer from the authenticator means the user cancelled, which ends the password
		// request with an exception instead of sending an empty password.
		if (asked == null)
			throw new IllegalStateException("Authentication cancelled.");
		return new String(asked);
	}

	private int getPort() {
		int port = profile.getURI().getPort();
		return port == -1 ? RFBHostTab.DEFAULT_PORT : port;
	}

	@Override
	public void disconnect() throws IOException {
		session.getDisplay().getEngine().disconnect();
	}

	@Override
	public boolean isConnected() {
		// The null check makes a transport whose init never ran report false instead of throwing.
		return session != null && session.getDisplay().getEngine().isConnected();
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<RFBVirtualTerminal>> getProfile() {
		return profile;
	}

	@Override
	public String getHostDescription() {
		return profile == null ? "Not connected." : profile.getURI().getHost() + ":" + getPort();
	}

	@Override
	public String getProtocolDescription() {
		return "VNC";
	}

	@Override
	public String getTransportDescription() {
		return "Socket";
	}

	@Override
	public boolean isProtocolSecure() {
		return false;
	}

	@Override
	public boolean isTransportSecure() {
		return false;
	}
}

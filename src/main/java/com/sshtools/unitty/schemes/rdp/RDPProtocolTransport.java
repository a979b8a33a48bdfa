/*
 * Opens an RDP connection for an "rdp" profile. connect builds a fresh library state and protocol
 * layer, dials the profile's address at the URI port or at 3389, and keeps the layer only after
 * the library's connect returns. The connection state is simply whether a layer is held, and
 * disconnect drops the layer even when the library throws.
 */
package com.sshtools.unitty.schemes.rdp;

import com.sshtools.javardp.Options;
import com.sshtools.javardp.State;
import com.sshtools.javardp.io.DefaultIO;
import com.sshtools.javardp.layers.Rdp;
import com.sshtools.javardp.rdp5.VChannels;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;

import java.io.IOException;

/**
 * Connects an "rdp" profile (default port 3389) through the RDP library's connection sequence.
 */
public class RDPProtocolTransport implements ProfileTransport<RDPVirtualSession> {

	static final int DEFAULT_PORT = 3389;

	private ResourceProfile<? extends ProfileTransport<RDPVirtualSession>> profile;
	private Rdp rdp;

	@Override
	public void init(RDPVirtualSession session) {
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<RDPVirtualSession>> profile,
			Object parentUIComponent) throws ProfileException, AuthenticationException {
		this.profile = profile;
		State state = new State(new Options());
		Rdp r = new Rdp(null, state, new VChannels(state));
		try {
			// The username comes from the profile, and the other two arguments are empty strings.
			// An IOException is rethrown as a ProfileException that names host:port.
			r.connect(new DefaultIO(profile.getAddress(), getPort()), profile.getUsername(), "", "");
		} catch (IOException e) {
			throw new ProfileException("Failed to connect to " + getHostDescription() + ".", e);
		}
		// Assigned only after a successful connect. A failed attempt leaves the field as it was,
		// so a fresh transport still reports that it is not connected.
		rdp = r;
		return true;
	}

	@Override
	public void disconnect() throws IOException {
		try {
			rdp.disconnect();
		} finally {
			// Cleared in finally, so the transport reports disconnected even when the library's
			// disconnect throws.
			rdp = null;
		}
	}

	@Override
	public boolean isConnected() {
		return rdp != null;
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<RDPVirtualSession>> getProfile() {
		return profile;
	}

	@Override
	public String getHostDescription() {
		// Reads the profile stored by connect, so connect must have run first.
		return profile.getURI().getHost() + ":" + getPort();
	}

	@Override
	public String getProtocolDescription() {
		return "RDP";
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

	private int getPort() {
		return profile.getURI().getPort() > 0 ? profile.getURI().getPort() : DEFAULT_PORT;
	}
}

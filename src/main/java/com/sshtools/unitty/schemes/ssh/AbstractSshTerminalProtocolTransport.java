/*
 * Opens an SSH connection for a terminal session and gives the session the streams of one channel
 * on it. connect stores the profile, which getPort and getHostDescription read, then connects, has
 * the subclass open its channel through createSession, and takes the channel's streams. So connect
 * must run before disconnect or any description that reads the profile. disconnect runs the
 * subclass hook, closes this channel and drops the connection once no channels are left on it.
 */
package com.sshtools.unitty.schemes.ssh;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.ProtocolProvider;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;
import com.sshtools.virtualsession.VirtualSession;

import net.sf.sshapi.SshClient;
import net.sf.sshapi.SshException;
import net.sf.sshapi.SshShell;
import net.sf.sshapi.SshStreamChannel;
import net.sf.sshapi.hostkeys.SshHostKeyValidator;

/**
 * A terminal transport over SSH: connects, checks the host key, asks for the password and opens
 * the channel that {@link #doCreateSession(ResourceProfile, SshClient)} makes. A clone opens
 * another channel on the same connection, which is closed with its last channel.
 */
public abstract class AbstractSshTerminalProtocolTransport implements ProtocolProvider<TerminalVirtualTerminal> {

	/**
	 * Passed to every connect call to accept or refuse the server's host key.
	 */
	protected final SshHostKeyValidator hostKeyVerification;
	protected TerminalVirtualTerminal virtualSession;
	protected ResourceProfile<? extends ProfileTransport<TerminalVirtualTerminal>> profile;
	protected SshClient ssh;
	protected SshStreamChannel session;
	protected InputStream in;
	protected InputStream err;
	protected OutputStream out;
	protected SshClient forwardingClient;
	/**
	 * Set by updateInfo once a channel is open, and null before, when the protocol description is
	 * plain "SSH".
	 */
	private String channelDescription;

	public AbstractSshTerminalProtocolTransport(SshHostKeyValidator hostKeyVerification) {
		this.hostKeyVerification = hostKeyVerification;
	}

	@Override
	public void init(TerminalVirtualTerminal virtualSession) {
		this.virtualSession = virtualSession;
	}

	public TerminalVirtualTerminal getVirtualSession() {
		return virtualSession;
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<TerminalVirtualTerminal>> profile,
			Object parentUIComponent) throws ProfileException, AuthenticationException {
		this.profile = profile;
		// With no user name in the profile, the JVM's user.name, the local login name, is used.
		String user = profile.getUsername() == null ? System.getProperty("user.name") : profile.getUsername();
		SshClient client = new SshClient();
		try {
			// The lambda answers the server's password request with the password prompt over
			// parentUIComponent, which must be a Component or null for the cast, labelled
			// user@host:port.
			client.connect(user, profile.getURI().getHost(), getPort(), hostKeyVerification,
					(c, message) -> SafeAuthenticator.getInstance().getPassword((Component) parentUIComponent,
							profile.getURI().getScheme(), user + "@" + getHostDescription(), null));
			// ssh is set only after the connection succeeds; createSession on the next line checks
			// it.
			ssh = client;
			session = createSession(profile, ssh);
			session.open();
			postCreateSession();
			in = session.getInputStream();
			out = session.getOutputStream();
			// Only a shell channel has a separate extended stream; for other channels err is not
			// set here and may stay null.
			if (session instanceof SshShell)
				err = ((SshShell) session).getExtendedInputStream();
			updateInfo();
			return true;
		} catch (SshException | IOException e) {
			// Any SSH or I/O failure, including one while opening the channel, disconnects the
			// client made here before it is rethrown as a ProfileException naming host:port.
			client.disconnect();
			throw new ProfileException("Could not connect to " + getHostDescription() + ". " + e.getMessage(), e);
		}
	}

	private int getPort() {
		int port = profile.getURI().getPort();
		return port > 0 ? port : 22;
	}

	/**
	 * Opens the subclass's channel on a connection that is authenticated.
	 */
	protected SshStreamChannel createSession(ResourceProfile<?> profile, SshClient ssh)
			throws SshException, AuthenticationException {
		// The subclass hook only runs on a connected client; a lost connection is reported as an
		// authentication failure.
		if (!ssh.isConnected())
			throw new AuthenticationException("The SSH connection is not authenticated.");
		return doCreateSession(profile, ssh);
	}

	public abstract SshStreamChannel doCreateSession(ResourceProfile profile, SshClient client) throws SshException;

	/**
	 * Called once the channel is open, before its streams are taken.
	 */
	protected void postCreateSession() throws IOException {
	}

	/**
	 * Records what the open channel carries, for the protocol description.
	 */
	protected void updateInfo() {
		channelDescription = session instanceof SshShell ? "shell" : "command";
	}

	public abstract boolean isCloneVirtualSessionSupported();

	public abstract ProfileTransport cloneVirtualSession(VirtualSession session)
			throws CloneNotSupportedException, ProfileException;

	@Override
	public boolean isCloneTransportSupported() {
		// The transport can be cloned exactly when the subclass can clone its virtual session.
		return isCloneVirtualSessionSupported();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ProfileTransport<TerminalVirtualTerminal> cloneTransport(TerminalVirtualTerminal session)
			throws CloneNotSupportedException, ProfileException {
		// cloneVirtualSession returns a raw ProfileTransport, hence the unchecked suppression on
		// this method.
		return cloneVirtualSession(session);
	}

	/**
	 * Called before the channel is closed.
	 */
	public abstract void preDisconnect() throws IOException;

	/**
	 * Opens a link to a service reached over this connection.
	 */
	public abstract void handleURI(URI uri) throws IOException;

	@Override
	public void disconnect() throws IOException {
		// The hook runs while the channel is still open.
		preDisconnect();
		session.close();
		// Other channels may still be open on this client, so the connection is closed only when
		// none are left.
		if (ssh.getChannelCount() == 0)
			ssh.disconnect();
	}

	@Override
	public boolean isConnected() {
		// False before connect has opened a channel, and false once the client connection drops
		// even if the channel object remains.
		return session != null && ssh.isConnected();
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<TerminalVirtualTerminal>> getProfile() {
		return profile;
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}

	@Override
	public InputStream getErrorStream() {
		return err;
	}

	@Override
	public String getHostDescription() {
		// Shown in the password prompt and in connect errors, e.g. host:22 when the URI has no
		// port.
		return profile.getURI().getHost() + ":" + getPort();
	}

	@Override
	public String getProtocolDescription() {
		// Gives "SSH shell" or "SSH command" after a successful connect.
		return channelDescription == null ? "SSH" : "SSH " + channelDescription;
	}

	@Override
	public String getTransportDescription() {
		return "TCP/IP";
	}

	@Override
	public boolean isProtocolSecure() {
		return true;
	}

	@Override
	public boolean isTransportSecure() {
		return true;
	}
}

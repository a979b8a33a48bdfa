/* Stand-in for the maker's terminal library: a terminal transport over a raw TCP connection. */
package com.sshtools.terminal.schemes.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.ProtocolProvider;

public class SocketProtocolProvider<V> implements ProtocolProvider<V> {
	private ResourceProfile<? extends ProfileTransport<V>> profile;
	private Socket socket;

	@Override
	public void init(V session) {
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<V>> profile, Object parentUIComponent)
			throws ProfileException {
		this.profile = profile;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(profile.getURI().getHost(), getPort()), 30000);
		} catch (IOException e) {
			throw new ProfileException("Could not connect to " + getHostDescription() + ". " + e.getMessage(), e);
		}
		socket = s;
		return true;
	}

	private int getPort() {
		int port = profile.getURI().getPort();
		return port > 0 ? port : 23;
	}

	@Override
	public void disconnect() throws IOException {
		socket.close();
	}

	@Override
	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<V>> getProfile() {
		return profile;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public String getHostDescription() {
		return profile.getURI().getHost() + ":" + getPort();
	}

	@Override
	public String getProtocolDescription() {
		return "Socket";
	}

	@Override
	public String getTransportDescription() {
		return "TCP/IP";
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

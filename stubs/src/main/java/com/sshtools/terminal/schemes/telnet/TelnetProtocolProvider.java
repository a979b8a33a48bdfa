/*
 * Stand-in for the maker's terminal library: a terminal transport over telnet. It reports the
 * emulation's type and size to the host (TERMINAL-TYPE, NAWS). Hands on to commons-net.
 */
package com.sshtools.terminal.schemes.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetNotificationHandler;
import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.ProtocolProvider;
import com.sshtools.terminal.vt.Emulation;
import com.sshtools.terminal.vt.VirtualTerminal;

public class TelnetProtocolProvider<V extends VirtualTerminal> implements ProtocolProvider<V>, TelnetNotificationHandler {
	private ResourceProfile<? extends ProfileTransport<V>> profile;
	private V session;
	private TelnetClient client;

	@Override
	public void init(V session) {
		this.session = session;
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<V>> profile, Object parentUIComponent)
			throws ProfileException {
		this.profile = profile;
		client = new TelnetClient(session.getEmulation().getTerminalType());
		client.registerNotifHandler(this);
		client.setConnectTimeout(30000);
		try {
			addOptionHandlers();
			client.setSocketFactory(createSocketFactory());
			client.connect(profile.getURI().getHost(), getPort());
		} catch (IOException | InvalidTelnetOptionException e) {
			throw new ProfileException("Could not connect to " + getHostDescription() + ". " + e.getMessage(), e);
		}
		return true;
	}

	protected void addOptionHandlers() throws IOException, InvalidTelnetOptionException {
		Emulation emulation = session.getEmulation();
		client.addOptionHandler(new TerminalTypeOptionHandler(emulation.getTerminalType(), false, false, true, false));
		client.addOptionHandler(new WindowSizeOptionHandler(emulation.getWidth(), emulation.getHeight(), true, false, true, false));
		client.addOptionHandler(new EchoOptionHandler(false, false, false, true));
		client.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
	}

	protected TelnetClient getClient() {
		return client;
	}

	protected TelnetSocketFactory createSocketFactory() throws IOException, ProfileException {
		return new TelnetSocketFactory();
	}

	@Override
	public void receivedNegotiation(int negotiation_code, int option_code) {
	}

	public String debugOptionCode(int code) {
		return TelnetOption.getOption(code);
	}

	protected String debugNegotiationCode(int code) {
		switch (code) {
		case RECEIVED_DO:
			return "DO";
		case RECEIVED_DONT:
			return "DONT";
		case RECEIVED_WILL:
			return "WILL";
		case RECEIVED_WONT:
			return "WONT";
		case RECEIVED_COMMAND:
			return "COMMAND";
		default:
			return String.valueOf(code);
		}
	}

	private int getPort() {
		int port = profile.getURI().getPort();
		return port > 0 ? port : 23;
	}

	@Override
	public void disconnect() throws IOException {
		client.disconnect();
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public ResourceProfile<? extends ProfileTransport<V>> getProfile() {
		return profile;
	}

	@Override
	public InputStream getInputStream() {
		return client.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() {
		return client.getOutputStream();
	}

	@Override
	public String getHostDescription() {
		return profile.getURI().getHost() + ":" + getPort();
	}

	@Override
	public String getProtocolDescription() {
		return "Telnet";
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

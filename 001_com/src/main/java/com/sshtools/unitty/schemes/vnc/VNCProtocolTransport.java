package com.sshtools.unitty.schemes.vnc;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.rfb.RFBEngine;
import com.sshtools.unitty.schemes.rfb.RFBAdvancedTab;
import com.sshtools.unitty.schemes.rfb.RFBPasswordTab;
import com.sshtools.unitty.schemes.rfb.RFBVirtualTerminal;
import com.sshtools.unitty.schemes.rfb.RFBProfileTransport;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Connects the session's display straight to the VNC server the profile names, with the chosen
 * bandwidth settings. A server that asks for VNC authentication gets the profile's password, or
 * the user is asked for it.
 */
public class VNCProtocolTransport implements RFBProfileTransport {

	public static final int DEFAULT_PORT = 5900;

	private RFBVirtualTerminal session;
	private ResourceProfile<? extends ProfileTransport<RFBVirtualTerminal>> profile;

	@Override
	public void init(RFBVirtualTerminal session) {
		this.session = session;
	}

	@Override
	public boolean connect(ResourceProfile<? extends ProfileTransport<RFBVirtualTerminal>> profile,
			Object parentUIComponent) throws ProfileException, AuthenticationException {
		this.profile = profile;
		RFBEngine engine = session.getDisplay().getEngine();
		engine.configure(RFBAdvancedTab.getBandwidthProfile(profile).getProperties());
		engine.setPasswordSupplier(() -> getPassword(parentUIComponent));
		try {
			engine.connect(profile.getURI().getHost(), getPort());
			return true;
		} catch (IOException e) {
			throw new ProfileException("Could not connect to " + getHostDescription() + ". " + e.getMessage(), e);
		}
	}

	private String getPassword(Object parentUIComponent) {
		String password = profile.getApplicationProperty(RFBPasswordTab.PASSWORD, "");
		if (!password.isEmpty())
			return password;
		JPasswordField field = new JPasswordField(16);
		int[] answer = new int[1];
		Runnable ask = () -> answer[0] = JOptionPane.showConfirmDialog(
				parentUIComponent instanceof Component ? (Component) parentUIComponent : null,
				new Object[] { "Password for " + getHostDescription(), field }, "VNC Authentication",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		try {
			if (SwingUtilities.isEventDispatchThread())
				ask.run();
			else
				SwingUtilities.invokeAndWait(ask);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		if (answer[0] != JOptionPane.OK_OPTION)
			throw new IllegalStateException("Authentication cancelled.");
		return new String(field.getPassword());
	}

	private int getPort() {
		int port = profile.getURI().getPort();
		return port == -1 ? DEFAULT_PORT : port;
	}

	@Override
	public void disconnect() throws IOException {
		session.getDisplay().getEngine().disconnect();
	}

	@Override
	public boolean isConnected() {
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

/*
 * Shows an RDP connection as a tab holding one centred label, because there is no remote display
 * to draw. The constructor shows a "Connecting" text, connect stores the transport and shows
 * "Connected", and disconnect shows "Disconnected". Every text change goes through showState,
 * which queues it onto the Swing event thread so that it can be called from any thread.
 * isConnected and disconnect both depend on the transport field that connect sets.
 */
package com.sshtools.unitty.schemes.rdp;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.unitty.api.AbstractUniTTYSession;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * The tab of an "rdp" profile. The RDP library here is a probe without a display, so the tab shows
 * the state of the connection only.
 */
public class RDPVirtualSession extends AbstractUniTTYSession<RDPProtocolTransport> {

	private static final long serialVersionUID = 1L;

	public static final Icon RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 16);
	public static final Icon MEDIUM_RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 32);
	public static final Icon LARGE_RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 48);

	/**
	 * Stays empty until the constructor's first showState has run on the event thread.
	 */
	private final JLabel state = new JLabel("", SwingConstants.CENTER);

	public RDPVirtualSession(ResourceProfile<RDPProtocolTransport> profile) {
		super(profile);
		add(state, BorderLayout.CENTER);
		showState("Connecting to " + profile.getURI() + " ...");
	}

	@Override
	public void connect(RDPProtocolTransport transport) {
		// Stored before fireConnected, so a listener that calls isConnected already finds the
		// transport.
		this.transport = transport;
		showState("Connected to " + transport.getHostDescription()
				+ ": the server confirmed the RDP connection. This build has no RDP display.");
		fireConnected();
	}

	@Override
	public void disconnect(boolean doDisconnect, Throwable exception) {
		// Nothing happens unless the caller asks to disconnect and a connected transport exists.
		// Listeners are told of the end only from this branch.
		if (doDisconnect && isConnected()) {
			try {
				transport.disconnect();
			} catch (IOException e) {
				// A failure to close replaces the exception that was passed in, and the listeners
				// get it through fireDisconnected.
				exception = e;
			}
			showState("Disconnected from " + profile.getURI() + ".");
			fireDisconnected(exception);
		}
	}

	@Override
	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	@Override
	public void close() {
		// Closing runs only cleanUp; it does not go through disconnect.
		cleanUp();
	}

	@Override
	public Icon getIcon() {
		return RDP_ICON;
	}

	@Override
	public Icon getLargeIcon() {
		return LARGE_RDP_ICON;
	}

	private void showState(String text) {
		// A JLabel must be changed on the event thread. invokeLater lets showState be called from
		// any thread, and the text appears after any pending events.
		SwingUtilities.invokeLater(() -> state.setText(text));
	}
}

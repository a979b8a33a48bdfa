package com.sshtools.unitty.schemes.rdp;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.api.UniTTYUtil;
import com.sshtools.virtualsession.VirtualSessionListener;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * The tab of an "rdp" profile. The RDP library here is a probe without a display, so the tab shows
 * the state of the connection only.
 */
public class RDPVirtualSession extends JPanel implements UniTTYSession<RDPProtocolTransport> {

	private static final long serialVersionUID = 1L;

	public static final Icon RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 16);
	public static final Icon MEDIUM_RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 32);
	public static final Icon LARGE_RDP_ICON = IconStore.getInstance().icon(CarbonIcons.SCREEN, 48);

	private final ResourceProfile<RDPProtocolTransport> profile;
	private final List<VirtualSessionListener> listeners = new CopyOnWriteArrayList<>();
	private final List<AppAction> actions = new ArrayList<>();
	private final JLabel state = new JLabel("", SwingConstants.CENTER);
	private UniTTYSessionManager manager;
	private RDPProtocolTransport transport;
	private File connectionFile;
	private int scrollBarMode;

	public RDPVirtualSession(ResourceProfile<RDPProtocolTransport> profile) {
		super(new BorderLayout());
		this.profile = profile;
		add(state, BorderLayout.CENTER);
		showState("Connecting to " + profile.getURI() + " ...");
	}

	@Override
	public void init(UniTTYSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public UniTTYSessionManager getVirtualSessionManager() {
		return manager;
	}

	@Override
	public void connect(RDPProtocolTransport transport) {
		this.transport = transport;
		showState("Connected to " + transport.getHostDescription()
				+ ": the server confirmed the RDP connection. This build has no RDP display.");
		listeners.forEach(l -> l.connected(this));
		listeners.forEach(l -> l.titleChanged(this, getSessionTitle()));
	}

	@Override
	public void disconnect(boolean doDisconnect, Throwable exception) {
		if (doDisconnect && isConnected()) {
			try {
				transport.disconnect();
			} catch (IOException e) {
				exception = e;
			}
			showState("Disconnected from " + profile.getURI() + ".");
			Throwable ex = exception;
			listeners.forEach(l -> l.disconnected(this, ex));
			listeners.forEach(l -> l.titleChanged(this, getSessionTitle()));
		}
	}

	@Override
	public RDPProtocolTransport getTransport() {
		return transport;
	}

	@Override
	public ResourceProfile<RDPProtocolTransport> getProfile() {
		return profile;
	}

	@Override
	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	@Override
	public String getSessionTitle() {
		return UniTTYUtil.getTitleForVirtualSession(this);
	}

	@Override
	public void addVirtualSessionListener(VirtualSessionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeVirtualSessionListener(VirtualSessionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean canClose() {
		return true;
	}

	@Override
	public void close() {
		cleanUp();
	}

	@Override
	public void cleanUp() {
		listeners.clear();
	}

	@Override
	public JComponent getSessionComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return RDP_ICON;
	}

	@Override
	public Icon getLargeIcon() {
		return LARGE_RDP_ICON;
	}

	@Override
	public List<AppAction> getActions() {
		return actions;
	}

	@Override
	public void registerAction(AppAction action) {
		actions.add(action);
	}

	@Override
	public int getScrollBarMode() {
		return scrollBarMode;
	}

	@Override
	public void setScrollBarMode(int mode) {
		scrollBarMode = mode;
	}

	@Override
	public File getConnectionFile() {
		return connectionFile;
	}

	@Override
	public void setConnectionFile(File connectionFile) {
		this.connectionFile = connectionFile;
	}

	private void showState(String text) {
		SwingUtilities.invokeLater(() -> state.setText(text));
	}
}

/*
 * Status bar label that counts the manager's connected sessions and shows a connect or unlink icon
 * with matching text. One session listener instance is attached to every session, both the
 * sessions that exist at construction and those the manager listener sees added later. Every
 * connect, disconnect, add or remove triggers a full recount. cleanUp detaches the listeners
 * again, using the same instances.
 */
package com.sshtools.unitty.ui;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.unitty.StatusElement;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManagerListener;

import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Status bar element that shows whether the manager's sessions are connected, and how many are
 * when there is more than one.
 */
public class SwingStatusConnectionMonitor extends JLabel implements StatusElement {
	private static final long serialVersionUID = 1L;

	private final UniTTYSessionManager manager;
	/**
	 * A single shared instance, so cleanUp and virtualSessionRemoved can detach it by reference
	 * from any session.
	 */
	private final VirtualSessionListener sessionListener = new VirtualSessionListener() {
		@Override
		public void connected(VirtualSession<?, ?> session) {
			update();
		}

		@Override
		public void disconnected(VirtualSession<?, ?> session, Throwable exception) {
			update();
		}
	};
	/**
	 * Keeps the session listener on sessions added after construction and takes it off removed
	 * ones, recounting each time.
	 */
	private final VirtualSessionManagerListener managerListener = new VirtualSessionManagerListener() {
		@Override
		public void virtualSessionAdded(VirtualSession<?, ?> session) {
			session.addVirtualSessionListener(sessionListener);
			update();
		}

		@Override
		public void virtualSessionRemoved(VirtualSession<?, ?> session) {
			session.removeVirtualSessionListener(sessionListener);
			update();
		}
	};

	@SuppressWarnings("rawtypes")
	public SwingStatusConnectionMonitor(UniTTYSessionManager manager) {
		this.manager = manager;
		// Sessions that already exist are hooked first, because the manager listener only reports
		// later additions.
		for (Enumeration<VirtualSession> en = manager.virtualSessions(); en.hasMoreElements();)
			en.nextElement().addVirtualSessionListener(sessionListener);
		manager.addVirtualSessionManagerListener(managerListener);
		// Sets the initial icon and text without waiting for the first event.
		update();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void cleanUp() {
		manager.removeVirtualSessionManagerListener(managerListener);
		// Only sessions still held by the manager are detached; removed ones were already detached
		// in virtualSessionRemoved.
		for (Enumeration<VirtualSession> en = manager.virtualSessions(); en.hasMoreElements();)
			en.nextElement().removeVirtualSessionListener(sessionListener);
	}

	@Override
	public double getWeight() {
		// A weight of zero, returned as the element's layout weight.
		return 0;
	}

	@SuppressWarnings("rawtypes")
	private void update() {
		// Session events can arrive on any thread, so the update is re-posted to the event
		// dispatch thread before it touches the Swing label.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::update);
			return;
		}
		// The count is rebuilt from scratch on each update rather than adjusted per event, so
		// missed or duplicate events cannot make it drift.
		int connected = 0;
		for (Enumeration<VirtualSession> en = manager.virtualSessions(); en.hasMoreElements();)
			if (en.nextElement().isConnected())
				connected++;
		setIcon(IconStore.getInstance().icon(connected > 0 ? CarbonIcons.CONNECT : CarbonIcons.UNLINK, 16));
		// With 0 connected the label reads "Disconnected", with 1 "Connected", and with 3 "3
		// connected".
		setText(connected == 0 ? "Disconnected" : connected == 1 ? "Connected" : connected + " connected");
	}
}

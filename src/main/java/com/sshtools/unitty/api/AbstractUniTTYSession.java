/*
 * Gives each session panel the shared state of a session: the profile fixed at construction, a
 * transport field that subclasses fill in, the manager passed to init, the registered actions, the
 * scroll bar mode and the connection file. Subclasses call fireConnected and fireDisconnected to
 * tell listeners about a change. In each, every listener hears the connection event before any
 * listener hears the new title, so the title is read after the change. The panel itself is the
 * session component.
 */
package com.sshtools.unitty.api;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.virtualsession.VirtualSessionListener;

/**
 * What every session panel keeps alike: its profile and transport, manager, listeners, actions,
 * scroll bar mode and connection file. The panel has a border layout.
 */
public abstract class AbstractUniTTYSession<T> extends JPanel implements UniTTYSession<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copy-on-write, so a listener can be added or removed while a fire method is iterating, even
	 * from another thread, without a ConcurrentModificationException.
	 */
	protected final List<VirtualSessionListener> listeners = new CopyOnWriteArrayList<>();
	protected final ResourceProfile<? extends T> profile;
	/**
	 * Volatile, so a transport assigned on a connecting thread is seen by getTransport and by the
	 * title code. It stays null until a subclass assigns it, and while it is null the title is
	 * never marked as disconnected.
	 */
	protected volatile T transport;
	/**
	 * This list is not synchronised, and getActions returns it directly, so callers see later
	 * registrations and can change the list themselves.
	 */
	private final List<AppAction> actions = new ArrayList<>();
	private UniTTYSessionManager manager;
	private File connectionFile;
	private int scrollBarMode;

	protected AbstractUniTTYSession(ResourceProfile<? extends T> profile) {
		super(new BorderLayout());
		this.profile = profile;
	}

	/**
	 * Tells the listeners the session has connected, then its new title.
	 */
	protected void fireConnected() {
		// The two passes are separate. Every listener is told of the connection before any
		// listener gets a title, and getSessionTitle is worked out again for each listener.
		listeners.forEach(l -> l.connected(this));
		listeners.forEach(l -> l.titleChanged(this, getSessionTitle()));
	}

	/**
	 * Tells the listeners the session has disconnected, then its new title.
	 */
	protected void fireDisconnected(Throwable exception) {
		listeners.forEach(l -> l.disconnected(this, exception));
		listeners.forEach(l -> l.titleChanged(this, getSessionTitle()));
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
	public T getTransport() {
		return transport;
	}

	@Override
	public ResourceProfile<? extends T> getProfile() {
		return profile;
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
	public void cleanUp() {
		// Once the list is cleared, no fire method reaches the former listeners. The actions,
		// transport and manager stay as they are.
		listeners.clear();
	}

	@Override
	public JComponent getSessionComponent() {
		return this;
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
		// Stored without a range check. The interface documents 0 (as needed), 1 (always) and 2
		// (never).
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
}

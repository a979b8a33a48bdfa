/*
 * Shows a window's sessions as tabs and keeps the list of those sessions for the session API. A
 * session can sit in its own tab, or below a host session in a split pane inside the host's tab;
 * the shared map records which sessions are placed this way. Connecting runs on a new thread per
 * session and reports failures back on the event thread. Each change of selection, connection
 * state or session list leads to rebuildActionComponents. That method rebuilds the menu bar, tool
 * bar, key bindings, status bar and message area from the panel's actions together with the
 * selected session's actions.
 */
package com.sshtools.unitty;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.api.ui.OptionsTab;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.URI;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionListener;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.schemes.discovery.DiscoveryDialog;
import com.sshtools.unitty.ui.SwingDataLights;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManagerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileSystemException;

/**
 * The client area of a window: one tab per session, with the menu bar, tool bar, status bar and
 * context menu built from the actions of the session in front. It is also the manager of its
 * sessions.
 */
public class UniTTYPanel extends JPanel implements UniTTYSessionManager {
	private static final long serialVersionUID = 1L;
	static final Log LOG = LogFactory.getLog(UniTTYPanel.class);

	private final UniTTY application;
	private final JTabbedPane tabs = new JTabbedPane();
	/**
	 * Holds the selected session's message panel above the tabs; it is refilled on each rebuild.
	 */
	private final JPanel messages = new JPanel(new BorderLayout());
	private final JMenuBar menuBar = new JMenuBar();
	private final JToolBar toolBar = new JToolBar();
	private final StatusBar statusBar = new StatusBar();
	/**
	 * Always added as the last status element, after those of the session.
	 */
	private final SwingDataLights dataLights;
	/**
	 * A synchronized list, so any iteration over it has to hold its lock, as getSelectedSession
	 * does.
	 */
	private final List<UniTTYSession<?>> sessions = Collections.synchronizedList(new ArrayList<>());
	/* A session shown beside another in that one's tab, mapped to the other */
	private final Map<UniTTYSession<?>, UniTTYSession<?>> shared = Collections.synchronizedMap(new LinkedHashMap<>());
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Fixed menus weighted 0, 10, 20 and 50. Menus offered by sessions under other names join
	 * them, and unknown menu names get weight 90.
	 */
	private final List<ActionMenu> menus = List.of(new ActionMenu("File", "File", 'f', 0),
			new ActionMenu("Edit", "Edit", 'e', 10), new ActionMenu("View", "View", 'v', 20),
			new ActionMenu("Tools", "Tools", 't', 50));
	/**
	 * The panel's own actions; only action() adds to it.
	 */
	private final List<AppAction> actions = new ArrayList<>();
	private final AppAction saveAction;
	private final AppAction closeAction;
	private final AppAction duplicateAction;
	/**
	 * Registered on each session by added and removed in removeVirtualSession. Callbacks may
	 * arrive off the event thread, so their UI work is moved onto it.
	 */
	private final UniTTYSessionListener sessionListener = new UniTTYSessionListener() {
		@Override
		public void sessionChanged(UniTTYSession<?> session) {
			onEdt(() -> session.setAvailableActions());
		}

		@Override
		public void titleChanged(VirtualSession<?, ?> session, String title) {
			SwingUtilities.invokeLater(() -> {
				// A shared session's component sits inside a split pane, so its tab is found
				// through tabComponent. A shared session never renames its host's tab.
				int idx = tabs.indexOfComponent(tabComponent((UniTTYSession<?>) session));
				if (idx != -1 && !isShared((UniTTYSession<?>) session)) {
					tabs.setTitleAt(idx, title);
				}
			});
		}

		@Override
		public void connected(VirtualSession<?, ?> session) {
			// Connecting or disconnecting changes the transport, and with it whether Duplicate is
			// enabled.
			SwingUtilities.invokeLater(() -> rebuildActionComponents());
		}

		@Override
		public void disconnected(VirtualSession<?, ?> session, Throwable exception) {
			SwingUtilities.invokeLater(() -> rebuildActionComponents());
		}
	};

	public UniTTYPanel(UniTTY application) {
		super(new BorderLayout());
		this.application = application;
		dataLights = new SwingDataLights(this);
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		JPanel centre = new JPanel(new BorderLayout());
		centre.add(messages, BorderLayout.NORTH);
		centre.add(tabs, BorderLayout.CENTER);
		add(centre, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		// Selecting another tab rebuilds the bars for the session now in front.
		tabs.addChangeListener(e -> rebuildActionComponents());

		// action gives every non-zero key Ctrl and Shift, so this one is Ctrl+Shift+N.
		action("New Connection", "File", 0, 0, KeyEvent.VK_N, e -> newConnection());
		saveAction = action("Save Connection", "File", 0, 10, KeyEvent.VK_S, e -> {
			UniTTYSession<?> s = getSelectedSession();
			if (s != null) {
				// saveConnection returns the old file when the chooser is cancelled, so the
				// session keeps its file in that case.
				s.setConnectionFile(saveConnection(true, s.getConnectionFile(), s.getProfile()));
			}
		});
		duplicateAction = action("Duplicate", "File", 0, 20, KeyEvent.VK_D, e -> duplicate(getSelectedSession()));
		// Marks Duplicate for the context menu as well; showContextMenu adds it to every popup.
		duplicateAction.putValue("OnContextMenu", true);
		closeAction = action("Close", "File", 10, 0, KeyEvent.VK_W, e -> closeConnection(getSelectedSession(), true));
		// Exit closes the whole window through the application. The window goes away only if every
		// session agrees to close.
		action("Exit", "File", 99, 0, KeyEvent.VK_Q, e -> application.close(this));
		action("Discover", "Tools", 0, 0, 0, e -> DiscoveryDialog.discover(this));
		action("Options", "Tools", 99, 0, 0, e -> showOptions());
		rebuildActionComponents();
	}

	public static UniTTYPanel get(UniTTYSessionManager manager) {
		return (UniTTYPanel) manager.getApplicationClientPanel();
	}

	public UniTTY getApplication() {
		return application;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	@Override
	public UniTTYPanel getApplicationClientPanel() {
		return this;
	}

	public UniTTYSessionManager getVirtualSessionManager() {
		return this;
	}

	/**
	 * In a split tab the left (top) component belongs to the host, so the host counts as selected,
	 * not the session beside it. With no tabs, or with a component no listed session owns, the
	 * result is null.
	 */
	public UniTTYSession<?> getSelectedSession() {
		Component c = tabs.getSelectedComponent();
		if (c instanceof JSplitPane) {
			c = ((JSplitPane) c).getLeftComponent();
		}
		synchronized (sessions) {
			for (UniTTYSession<?> s : sessions) {
				if (s.getSessionComponent() == c) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Opens a profile in a new session, with the handler of the profile's scheme when none is given.
	 * When quiet, a failure is logged instead of shown.
	 */
	public UniTTYSession<?> connect(ResourceProfile<?> profile, boolean quiet, File connectionFile,
			UniTTYSchemeHandler<?> handler, Component parent) {
		// Passing no session makes the full version create a new one.
		return connect(profile, quiet, connectionFile, handler, null, parent);
	}

	/**
	 * As above, for a session that is already made (and maybe already added beside another).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public UniTTYSession<?> connect(ResourceProfile<?> profile, boolean quiet, File connectionFile,
			UniTTYSchemeHandler<?> handler, UniTTYSession<?> session, Component parent) {
		UniTTYSession s = session;
		try {
			// A handler looked up by scheme is used as it is, and only a handler passed in gets
			// init. A scheme with no handler fails the instanceof check as well, which ends in the
			// catch below.
			UniTTYSchemeHandler h = handler;
			if (h == null) {
				SchemeHandler<?> sh = ConnectionManager.getInstance().getSchemeHandler(profile.getURI().getScheme());
				if (!(sh instanceof UniTTYSchemeHandler)) {
					throw new ProfileException("No handler for the scheme " + profile.getURI().getScheme() + ".");
				}
				h = (UniTTYSchemeHandler) sh;
			} else {
				h.init(application);
			}
			if (s == null) {
				s = h.createVirtualSession(this, (ResourceProfile) profile);
			}
			// The session is set up before addVirtualSession puts it in a tab, so the tab gets its
			// title and component.
			s.setConnectionFile(connectionFile);
			s.init(this);
			s.setVirtualSessionProperties(profile);
			// A session passed in may already be listed, for example after addVirtualSessionTo,
			// and is not added a second time.
			if (!sessions.contains(s)) {
				addVirtualSession(s);
			}
			// Only making the transport happens here. Connecting may block or prompt, so it runs
			// on its own thread with this panel as the parent when none is given.
			ProfileTransport t = h.createProfileTransport((ResourceProfile) profile);
			t.init(s);
			UniTTYSession cs = s;
			new Thread(() -> {
				try {
					if (t.connect((ResourceProfile) profile, parent == null ? this : parent)) {
						cs.connect(t);
					} else {
						// A transport that returns false fails with no exception; cancelled(null)
						// is false, so unless quiet the error dialog still appears.
						failed(cs, quiet, profile, null);
					}
				} catch (Exception e) {
					failed(cs, quiet, profile, e);
				}
				// Runs after success or failure, so the actions match the new state either way.
				SwingUtilities.invokeLater(() -> rebuildActionComponents());
			}, "Connect " + profile.getURI()).start();
			// Returns before the connection is made; its outcome arrives later through the session
			// listener or failed.
			return s;
		} catch (Exception e) {
			// s is still null if creating the session failed, and failed then closes nothing.
			failed(s, quiet, profile, e);
			return null;
		}
	}

	/**
	 * Opens a second session over the connection of another; the cloned transport connects the new
	 * session itself.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void duplicate(UniTTYSession session) {
		ResourceProfile<?> profile = session.getProfile();
		UniTTYSession n = null;
		try {
			// The cast has no check. A handler of another kind throws here, and the catch reports
			// that as a failed connection.
			UniTTYSchemeHandler h = (UniTTYSchemeHandler) ConnectionManager.getInstance()
					.getSchemeHandler(profile.getURI().getScheme());
			n = h.createVirtualSession(this, (ResourceProfile) profile);
			n.setConnectionFile(session.getConnectionFile());
			n.init(this);
			addVirtualSession(n);
			UniTTYSession ns = n;
			new Thread(() -> {
				try {
					((ProfileTransport) session.getTransport()).cloneTransport(ns);
				} catch (Exception e) {
					// Only the new session is closed on failure; the one it was cloned from stays
					// open.
					failed(ns, false, profile, e);
				}
				SwingUtilities.invokeLater(() -> rebuildActionComponents());
			}, "Duplicate " + profile.getURI()).start();
		} catch (Exception e) {
			failed(n, false, profile, e);
		}
	}

	private void failed(UniTTYSession<?> session, boolean quiet, ResourceProfile<?> profile, Exception e) {
		// Logs on the calling thread. Closing the session and showing the dialog wait for the
		// event thread.
		LOG.error("Failed to connect to " + profile.getURI() + ".", e);
		SwingUtilities.invokeLater(() -> {
			if (session != null) {
				closeConnection(session, false);
			}
			if (!quiet && !cancelled(e)) {
				OptionDialog.error(this, "Error", "Failed to connect to " + profile.getURI() + ".", e);
			}
		});
	}

	/* Whether the user cancelled the sign-in, which the file transports tell by this code */
	private static boolean cancelled(Throwable e) {
		// Follows the cause chain. For example, an IOException caused by a FileSystemException
		// with this code counts as cancelled, so no error dialog is shown. A null throwable gives
		// false.
		for (; e != null; e = e.getCause()) {
			if (e instanceof FileSystemException && "unitty/authentication.cancelled".equals(((FileSystemException) e).getCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes a session unless it refuses, disconnecting it first when asked, and removes its tab with
	 * the sessions shown beside it.
	 */
	public boolean closeConnection(UniTTYSession<?> session, boolean disconnect) {
		// False means nothing was closed; closeAll stops on it.
		if (session == null || !session.canClose()) {
			return false;
		}
		if (disconnect && session.isConnected()) {
			session.disconnect(true, null);
		}
		session.close();
		session.cleanUp();
		// Removing the session first also drops its own entry in shared, so the scan below finds
		// only sessions hosted by this one.
		removeVirtualSession(session);
		// The hosted sessions are copied out under the lock, because closing each one edits
		// shared.
		List<UniTTYSession<?>> beside = new ArrayList<>();
		synchronized (shared) {
			shared.forEach((s, host) -> {
				if (host == session) {
					beside.add(s);
				}
			});
		}
		// Closing the host closes every session beside it, and the host's result is true even if
		// one of those refuses.
		beside.forEach(s -> closeConnection(s, disconnect));
		return true;
	}

	/**
	 * Closes every session; false when one refuses.
	 */
	public boolean closeAll() {
		// Goes over a copy because closing changes the list. The contains check skips sessions
		// already closed as guests of an earlier host. Sessions closed before a refusal stay
		// closed.
		for (UniTTYSession<?> s : new ArrayList<>(sessions)) {
			if (sessions.contains(s) && !closeConnection(s, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes a profile to its connection file, asking for the file when there is none or when asked
	 * to. Returns the file written, or the one given when nothing was written.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public File saveConnection(boolean ask, File file, ResourceProfile<?> profile) {
		if (ask || file == null) {
			JFileChooser chooser = new JFileChooser();
			// The file name comes from the host, or from the last part of the path when there is
			// no host. For example, a host "server" suggests server.xml.
			String name = profile.getURI().getHost() == null ? new File(profile.getURI().getPath()).getName()
					: profile.getURI().getHost();
			chooser.setSelectedFile(file == null ? new File(name + ".xml") : file);
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return file;
			}
			file = chooser.getSelectedFile();
			UniTTYSession s = getSelectedSession();
			// prepareSave runs only when the profile belongs to the session in front.
			if (s != null && s.getProfile() == profile) {
				s.prepareSave((ResourceProfile) profile, file.getName());
			}
		}
		try {
			// A failed save shows an error but still returns the chosen file.
			profile.save(file);
		} catch (Exception e) {
			OptionDialog.error(this, "Error", "Failed to save the connection.", e);
		}
		return file;
	}

	/**
	 * True exactly when a session is selected, since Save is enabled only then.
	 */
	public boolean isFavouriteActionAvailable() {
		return saveAction.isEnabled();
	}

	/**
	 * Builds the menu bar, tool bar and status bar again from the session in front.
	 */
	public void rebuildActionComponents() {
		UniTTYSession<?> s = getSelectedSession();
		// Copies the panel's actions so the session's actions can be appended for this one
		// rebuild.
		List<Action> all = new ArrayList<>(actions);
		Map<String, ActionMenu> byName = new LinkedHashMap<>();
		menus.forEach(m -> byName.put(m.getName(), m));
		saveAction.setEnabled(s != null);
		closeAction.setEnabled(s != null);
		// Duplicate is enabled only when the selected session has a transport that supports
		// cloning.
		duplicateAction.setEnabled(
				s != null && s.getTransport() != null && ((ProfileTransport<?>) s.getTransport()).isCloneTransportSupported());
		if (s != null) {
			// Refreshes the session's action states before they are read.
			s.setAvailableActions();
			all.addAll(s.getActions());
			// putIfAbsent keeps the panel's own menu when a session offers one with the same name.
			s.getActionMenus().forEach(m -> byName.putIfAbsent(m.getName(), m));
		}

		menuBar.removeAll();
		for (Action a : all) {
			String name = (String) a.getValue("MenuName");
			if (is(a, "OnMenuBar") && name != null) {
				// A menu-bar action naming an unknown menu gets one with that name, no mnemonic
				// and weight 90. For example, "Session" appears after Tools (50).
				byName.computeIfAbsent(name, n -> new ActionMenu(n, n, '\0', 90));
			}
		}
		List<ActionMenu> sorted = new ArrayList<>(byName.values());
		// The sort is stable, so menus of equal weight keep the order in which they were added.
		sorted.sort(Comparator.comparingInt(ActionMenu::getWeight));
		for (ActionMenu m : sorted) {
			JMenu menu = new JMenu(m.getDisplayName());
			menu.setMnemonic(m.getMnemonic());
			// Each menu takes the menu-bar actions with its name, ordered by the keys action()
			// writes.
			fill(menu.getPopupMenu(), all, a -> is(a, "OnMenuBar") && m.getName().equals(a.getValue("MenuName")),
					"MenuItemGroup", "MmenuItemWeight");
			// A menu that gets no items is left out, such as Edit when nothing names it.
			if (menu.getMenuComponentCount() > 0) {
				menuBar.add(menu);
			}
		}

		toolBar.removeAll();
		// The tool bar is filled only for a session in DEFAULT_ON mode; otherwise it stays empty
		// and is hidden below.
		if (s != null && s.getToolbarMode() == UniTTYSession.ComponentMode.DEFAULT_ON) {
			fill(toolBar, all, a -> is(a, "OnToolBar"), "ToolBarGroup", "ToolBarWeight");
		}
		toolBar.setVisible(toolBar.getComponentCount() > 0);

		// Keys of the actions that have no menu item to carry them
		getInputMap(WHEN_IN_FOCUSED_WINDOW).clear();
		getActionMap().clear();
		// Menu items already carry the accelerators of menu-bar actions. Every other action's key
		// is bound here, with the action itself used as its action-map key.
		for (Action a : all) {
			if (!is(a, "OnMenuBar") && a.getValue(Action.ACCELERATOR_KEY) != null) {
				getInputMap(WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) a.getValue(Action.ACCELERATOR_KEY), a);
				getActionMap().put(a, a);
			}
		}

		List<StatusElement> elements = new ArrayList<>();
		if (s != null && s.getStatusElements() != null) {
			elements.addAll(s.getStatusElements());
		}
		// Added after the session's elements, so the data lights are always the last cell.
		elements.add(dataLights);
		statusBar.setElements(elements);

		messages.removeAll();
		if (s != null && s.getMessagePanel() != null) {
			messages.add(s.getMessagePanel());
		}

		// The status bar is left out here because setElements revalidates itself.
		for (Container c : new Container[] { menuBar, toolBar, messages }) {
			c.revalidate();
			c.repaint();
		}
	}

	@Override
	public void showContextMenu(UniTTYSession<?> session, Component component, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		List<Action> all = new ArrayList<>(session.getActions());
		// duplicateAction has no context group set, so num reads group 0 for it.
		all.add(duplicateAction);
		fill(popup, all, a -> is(a, "OnContextMenu"), "ContextMenuGroup",
				"ContextMenuWeight");
		popup.show(component, x, y);
	}

	@Override
	public boolean isShared(UniTTYSession<?> session) {
		// True only for sessions added beside another; a host is not shared.
		return shared.containsKey(session);
	}

	/**
	 * Adds a session in a tab of its own.
	 */
	public void addVirtualSession(UniTTYSession<?> session) {
		// The session is listed and listeners are told before the tab exists. Selecting the new
		// tab fires the change listener, which rebuilds the bars.
		added(session);
		onEdt(() -> {
			tabs.addTab(session.getSessionTitle(), session.getIcon(), session.getSessionComponent());
			tabs.setSelectedComponent(session.getSessionComponent());
		});
	}

	@Override
	public void addVirtualSessionTo(UniTTYSession<?> session, UniTTYSession<?> beside) {
		// Recorded before the tab work. If the host has no tab (idx is -1), the session is listed
		// but shown nowhere.
		shared.put(session, beside);
		added(session);
		onEdt(() -> {
			int idx = tabs.indexOfComponent(beside.getSessionComponent());
			if (idx != -1) {
				// The split pane takes the tab before it takes the tab's component from it. The new
				// session goes below, in half the height, so the side panes keep their widths.
				JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
				split.setResizeWeight(0.5);
				// Half the current height of the tab's component; for example, 600 puts the
				// divider at 300.
				split.setDividerLocation(tabs.getComponentAt(idx).getHeight() / 2);
				tabs.setComponentAt(idx, split);
				split.setLeftComponent(beside.getSessionComponent());
				split.setRightComponent(session.getSessionComponent());
			}
		});
	}

	@Override
	public void removeVirtualSession(UniTTYSession<?> session) {
		// A session that isn't listed, such as one already removed, returns here, so a second call
		// does nothing.
		if (!sessions.remove(session)) {
			return;
		}
		UniTTYSession<?> host = shared.remove(session);
		session.removeVirtualSessionListener(sessionListener);
		onEdt(() -> {
			// For a host, tabComponent gives the split pane, so its whole tab goes. Its guests
			// then find no host tab (idx -1) and change nothing.
			if (host == null) {
				tabs.remove(tabComponent(session));
			} else {
				int idx = tabs.indexOfComponent(tabComponent(host));
				if (idx != -1) {
					// Putting the host's own component back in place of the split removes the
					// split from the tabs.
					tabs.setComponentAt(idx, host.getSessionComponent());
				}
			}
			rebuildActionComponents();
		});
		// Listeners are told on the calling thread, possibly before the tab work above has run.
		for (VirtualSessionManagerListener l : listeners.getListeners(VirtualSessionManagerListener.class)) {
			l.virtualSessionRemoved(session);
		}
	}

	@Override
	public int getVirtualSessionCount() {
		return sessions.size();
	}

	@Override
	public UniTTYSession<?> getVirtualSession(int index) {
		return sessions.get(index);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration<VirtualSession> virtualSessions() {
		// A snapshot, so callers can iterate while sessions come and go.
		return Collections.enumeration(new ArrayList<VirtualSession>(sessions));
	}

	@Override
	public void addVirtualSessionManagerListener(VirtualSessionManagerListener listener) {
		listeners.add(VirtualSessionManagerListener.class, listener);
	}

	@Override
	public void removeVirtualSessionManagerListener(VirtualSessionManagerListener listener) {
		listeners.remove(VirtualSessionManagerListener.class, listener);
	}

	private void added(UniTTYSession<?> session) {
		sessions.add(session);
		session.addVirtualSessionListener(sessionListener);
		for (VirtualSessionManagerListener l : listeners.getListeners(VirtualSessionManagerListener.class)) {
			l.virtualSessionAdded(session);
		}
	}

	/* The component in the tabs that shows the session: its own, or the split pane holding it */
	private Component tabComponent(UniTTYSession<?> session) {
		Component c = session.getSessionComponent();
		// The parent is a split pane both for a guest and for a host that has a guest.
		return c.getParent() instanceof JSplitPane ? c.getParent() : c;
	}

	/**
	 * Runs at once on the event thread and is queued otherwise, so the order relative to the
	 * caller's next steps differs between the two cases.
	 */
	private void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private AppAction action(String name, String menu, int group, int weight, int key, ActionListener l) {
		AppAction a = new AppAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				l.actionPerformed(evt);
			}
		};
		// Every panel action goes on the menu bar under the given menu, group and weight.
		a.putValue("OnMenuBar", true);
		a.putValue("MenuName", menu);
		a.putValue("MenuItemGroup", group);
		a.putValue("MmenuItemWeight", weight);
		// A key of 0 binds nothing; Discover and Options pass 0.
		if (key != 0) {
			a.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(key, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		}
		actions.add(a);
		return a;
	}

	private static boolean is(Action a, String key) {
		// Only Boolean.TRUE counts; a missing value or a value of another type is false.
		return Boolean.TRUE.equals(a.getValue(key));
	}

	private static int num(Action a, String key) {
		Object value = a.getValue(key);
		// A missing or non-numeric value sorts as 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/*
	 * Adds the chosen actions sorted by group then weight, with a separator between groups.
	 */
	private static void fill(Container target, List<? extends Action> actions, Predicate<Action> which,
			String groupKey, String weightKey) {
		List<Action> list = new ArrayList<>();
		actions.stream().filter(which).forEach(list::add);
		// Sorts by group, then by weight. For example, File sorts New (0,0), Save (0,10),
		// Duplicate (0,20), Close (10,0), Exit (99,0), with separators before Close and before
		// Exit.
		list.sort(Comparator.<Action>comparingInt(a -> num(a, groupKey)).thenComparingInt(a -> num(a, weightKey)));
		Integer group = null;
		for (Action a : list) {
			// A separator appears only between groups, never before the first item.
			if (group != null && group != num(a, groupKey)) {
				if (target instanceof JToolBar) {
					((JToolBar) target).addSeparator();
				} else {
					target.add(new JPopupMenu.Separator());
				}
			}
			group = num(a, groupKey);
			boolean toggle = is(a, "IsToggleButton");
			if (target instanceof JToolBar) {
				// An action that carries its own component shows that component in place of a
				// button.
				if (a.getValue("Component") instanceof Component) {
					target.add((Component) a.getValue("Component"));
					continue;
				}
				AbstractButton b = toggle ? new JToggleButton(a) : new JButton(a);
				if (a.getValue("ToolIcon") != null) {
					b.setIcon((Icon) a.getValue("ToolIcon"));
				}
				// Text is hidden unless HideToolbarText is exactly FALSE.
				b.setHideActionText(!Boolean.FALSE.equals(a.getValue("HideToolbarText")));
				b.setSelected(is(a, "IsSelected"));
				// A non-focusable button leaves the keyboard focus where it was when clicked.
				b.setFocusable(false);
				target.add(b);
			} else if (a.getValue("menu") instanceof JPopupMenu) {
				JMenu menu = new JMenu((String) a.getValue(Action.NAME));
				menu.setIcon((Icon) a.getValue(Action.SMALL_ICON));
				// A component has only one parent, so adding the popup's items moves them into the
				// new menu. Storing the new popup back lets the next rebuild move them again from
				// there.
				for (Component c : ((JPopupMenu) a.getValue("menu")).getComponents()) {
					menu.add(c);
				}
				a.putValue("menu", menu.getPopupMenu());
				target.add(menu);
			} else {
				JMenuItem item = toggle ? new JCheckBoxMenuItem(a) : new JMenuItem(a);
				item.setSelected(is(a, "IsSelected"));
				target.add(item);
			}
		}
	}

	/*
	 * File > New Connection: the tabs of the chosen scheme fill a new profile, which is then
	 * opened.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void newConnection() {
		List<UniTTYSchemeHandler<?>> handlers = new ArrayList<>();
		// Only UniTTY handlers can be chosen, sorted by category and then by weight.
		for (SchemeHandler<?> h : ConnectionManager.getInstance().getSchemeHandlers()) {
			if (h instanceof UniTTYSchemeHandler) {
				handlers.add((UniTTYSchemeHandler<?>) h);
			}
		}
		handlers.sort(Comparator.comparing((UniTTYSchemeHandler<?> h) -> h.getCategory())
				.thenComparingInt(UniTTYSchemeHandler::getWeight));
		JComboBox<UniTTYSchemeHandler<?>> schemes = new JComboBox<>(handlers.toArray(new UniTTYSchemeHandler[0]));
		schemes.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean selected, boolean focus) {
				UniTTYSchemeHandler<?> h = (UniTTYSchemeHandler<?>) value;
				return super.getListCellRendererComponent(list,
						h == null ? "" : h.getCategory() + " - " + h.getDescription(), index, selected, focus);
			}
		});
		JTabbedPane tabPane = new JTabbedPane();
		List<SshToolsConnectionTab> shown = new ArrayList<>();
		// A one-element array so showTabs can replace the profile that the code after the dialog
		// reads.
		ResourceProfile[] profile = new ResourceProfile[1];
		// Each choice of scheme starts a new profile and new tabs, so input given under an earlier
		// scheme is discarded.
		Runnable showTabs = () -> {
			UniTTYSchemeHandler<?> h = (UniTTYSchemeHandler<?>) schemes.getSelectedItem();
			tabPane.removeAll();
			shown.clear();
			profile[0] = new ResourceProfile();
			if (h != null) {
				try {
					profile[0].setURI(new URI(h.getName() + "://localhost"));
				} catch (Exception e) {
					LOG.warn("Failed to make a profile.", e);
				}
				profile[0].setSchemeOptions(h.createSchemeOptions());
				if (h.createTabs() != null) {
					for (SshToolsConnectionTab t : h.createTabs()) {
						t.setConnectionProfile(profile[0]);
						tabPane.addTab(t.getTabTitle(), t.getTabComponent());
						shown.add(t);
					}
				}
			}
			tabPane.revalidate();
			// Packs the dialog to fit the new tabs. This needs the tab pane to be inside a window,
			// so the first run waits until the dialog exists.
			SwingUtilities.getWindowAncestor(tabPane).pack();
		};
		schemes.addActionListener(e -> showTabs.run());
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.add(schemes, BorderLayout.NORTH);
		content.add(tabPane, BorderLayout.CENTER);
		JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(this, "New Connection");
		showTabs.run();
		// The dialog is shown again until OK is pressed with every tab valid; cancelling or
		// closing returns without connecting.
		while (true) {
			dialog.setVisible(true);
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
				return;
			}
			if (shown.stream().allMatch(SshToolsConnectionTab::validateTab)) {
				break;
			}
		}
		// Tabs write into the profile only after all of them are valid.
		shown.forEach(SshToolsConnectionTab::applyTab);
		// No handler is passed, so connect looks one up by the profile's scheme.
		connect(profile[0], false, null, null, null);
	}

	/*
	 * Tools > Options: the options tabs the plug-ins added.
	 */
	private void showOptions() {
		List<OptionsTab> tabsShown = application.getAdditionalOptionsTabs();
		JTabbedPane tabPane = new JTabbedPane();
		for (OptionsTab t : tabsShown) {
			// Each tab is reset first, so values from an earlier cancelled dialog are not shown.
			t.reset();
			tabPane.addTab(t.getTabTitle(), t.getTabComponent());
		}
		// Shown again while OK is pressed with an invalid tab. Cancel applies nothing.
		while (JOptionPane.showConfirmDialog(this, tabPane, "Options", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			if (tabsShown.stream().allMatch(OptionsTab::validateTab)) {
				tabsShown.forEach(OptionsTab::applyTab);
				return;
			}
		}
	}
}

/*
 * A Swing file-browser session that puts a FilePanel listing inside the UniTTY session framework.
 * It also supplies the session's menu and toolbar actions, status bar labels, back/forward history
 * and transfer progress display. The constructor only stores the profile and the saved sort order.
 * init(manager) must run before connect(transport), because it builds the actions (once) and the
 * status labels that connect fills in. connect applies the profile's split and view settings and
 * connects the panel; it then fires connected and title events and subscribes to file changes, so
 * newFile, updatedFile and deletedFile can refresh the listing. Transfer service callbacks update
 * the status bar download counter and the nested TransfersAction popup, whose DownloadMenuItem
 * rows show each file copy. View toggles are written to the profile and, for a saved connection,
 * to its file.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.actions.AbstractCopyAction;
import com.sshtools.appframework.actions.AbstractCutAction;
import com.sshtools.appframework.actions.AbstractPasteAction;
import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.appframework.ui.SshToolsSchemeHandler;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.URI;
import com.sshtools.twoslices.Toast;
import com.sshtools.twoslices.ToastType;
import com.sshtools.ui.Option;
import com.sshtools.ui.swing.ActionButton;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.ui.swing.OverlayIcon;
import com.sshtools.unitty.StatusElement;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionListener;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.api.UniTTYUtil;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;
import com.sshtools.unitty.ui.SwingStatusConnectionMonitor;
import com.sshtools.unitty.ui.SwingStatusLabel;
import com.sshtools.virtualsession.VirtualSessionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

import com.sshtools.ui.swing.SortCriteria;

/**
 * Acts as the session, as a listener on the global transfer service, and as a listener for file
 * changes reported by its own transport.
 */
public class FileVirtualTerminal extends FilePanel
		implements UniTTYSession<FileTransferTransport>, TransferListener, FileTransferTransport.FileChangeListener {

	/**
	 * The same copy-file glyph at 16, 32 and 48 pixels, for the session's small, medium and large
	 * icons.
	 */
	public static final Icon FILE_BROWSER_ICON = IconStore.getInstance().icon(CarbonIcons.COPY_FILE, 16);
	public static final Icon MEDIUM_FILE_BROWSER_ICON = IconStore.getInstance().icon(CarbonIcons.COPY_FILE, 32);
	public static final Icon LARGE_FILE_BROWSER_ICON = IconStore.getInstance().icon(CarbonIcons.COPY_FILE, 48);
	/**
	 * Preference holding the serialised sort criteria; the constructor reads it with the default
	 * "0,1,true,false" and close() writes the current criteria back.
	 */
	public static final String PREF_DEFAULT_SORT_CRITERIA = "shift.defaultSortCriteria";
	public static final String PREF_FILE_TRANSFER_DIALOG_GEOMETRY = "shift.fileTransferDialog.geometry";
	public static final String PREF_TABLE_METICS = "shift.tableMetics";
	public static final Icon SECURE_ICON = IconStore.getInstance().icon(CarbonIcons.CERTIFICATE, 16);

	/**
	 * Preference recording whether the address bar shows a text field; written each time
	 * AddressPanel.toggleEntry runs.
	 */
	protected final static String PREF_TEXT_LOCATION_ENTRY = "fileTranser.textLocationEntry";

	/**
	 * Per-profile application properties for view type, sidebar, details pane and split view, read
	 * when connecting and written through setAndSaveIfFavourite when the user changes them.
	 */
	protected final static String PROFILE_ATTRIBUTE_VIEW = "fileTransfer.view";
	protected final static String PROFILE_ATTRIBUTE_SIDEBAR = "fileTransfer.sidebar";
	protected final static String PROFILE_ATTRIBUTE_DETAILS = "fileTransfer.details";

	protected final static String PROFILE_ATTRIBUTE_SPLIT = "fileTransfer.split";

	static final Log log = LogFactory.getLog(FileVirtualTerminal.class);

	/**
	 * Profile keys for the remembered local paths; configureForTransport reads them and
	 * downloadTo() and upload() write them.
	 */
	private final static String PROFILE_ATTRIBUTE_LAST_DOWNLOAD = "fileTranser.lastUpload";
	private final static String PROFILE_ATTRIBUTE_LAST_UPLOAD = "fileTranser.lastDowload";

	private static final long serialVersionUID = 1L;
	private List<ActionMenu> actionMenus = new ArrayList<ActionMenu>();
	private List<AppAction> actions = new ArrayList<AppAction>();
	private AddressAction addressAction;
	private BackAction back;
	private CaseSensitiveToggleAction caseSensitive;
	private File connectionFile;
	private AbstractCopyAction copy;
	private UploadAction copyFrom;
	private DownloadToAction downloadTo;
	private AbstractCutAction cut;
	private DeleteAction delete;
	/**
	 * Makes init(manager) run the one-time init() only on its first call, so actions and the
	 * transfer listener are not registered twice.
	 */
	private boolean doInit = true;
	private SwingStatusLabel downloading;
	private FoldersFirstToggleAction foldersFirst;
	private ForwardAction forward;
	private Collection<AppAction> fullScreenActions;
	private AbstractHiddenFilesToggleAction hiddenFiles;
	private History history;
	private HomeAction home;
	/**
	 * Set while disconnect() is tearing down, so a nested disconnect call made during that work
	 * does nothing.
	 */
	private boolean isDisconnecting = false;
	private LocationEntryAction locationEntryAction;
	private MessagePanel messagePanel = new MessagePanel();
	private SwingStatusConnectionMonitor monitor;
	private NewFolderAction newFolder;
	private NativeOpenAction open;
	/**
	 * "Apply to all" answers from canReplace, keyed by operation: true means replace, false means
	 * skip. opRemoved drops the entry when the operation leaves the queue.
	 */
	private Map<Op, Boolean> replaceAnswers = new HashMap<Op, Boolean>();
	private AbstractPasteAction paste;
	private ResourceProfile<? extends FileTransferTransport> profile;
	private AttributesAction properties;
	private SwingStatusLabel protocolText;
	private RefreshAction refresh;
	private RenameAction rename;
	private UniTTYSessionManager sessionManager;
	private SwingStatusLabel sizeText;
	/**
	 * Starts as the preference value, then configureModel swaps it for the model's own criteria
	 * object. The table header's changes are therefore what close() persists.
	 */
	private SortCriteria sortCriteria;
	private SwingStatusLabel statusText;
	/**
	 * The profile URI's scheme, used as the key for saving and restoring the view's table layout.
	 */
	private String tablePrefName;
	private SwingStatusLabel transportText;
	private UpAction up;
	private ViewMenuAction viewMenu;
	private ViewToolBarAction viewToolBarAction;
	private TransfersAction transfers;
	private DownloadAction download;
	/**
	 * Maps each file copy to its popup row. TransfersAction.addTransfer fills it, and
	 * TransfersAction.opRemoved removes the entry when the copy leaves the queue.
	 */
	private Map<CopyFile, DownloadMenuItem> downloadMenuItems = new HashMap<CopyFile, DownloadMenuItem>();
	private SplitViewAction splitViewAction;
	/**
	 * The second session opened by splitView(), kept so unsplitView() can close it.
	 */
	private FileVirtualTerminal splitView;
	private SideBarAction sidebarAction;
	private DetailsAction detailsAction;
	/**
	 * The context-menu listener currently attached to the scroll pane viewport. createView removes
	 * it before adding the new one, so switching views does not stack listeners on the viewport.
	 */
	private MouseAdapter viewportMouseListener;

	/**
	 * Only stores state; no UI or actions are built until init(manager) is called.
	 */
	public FileVirtualTerminal(ResourceProfile<? extends FileTransferTransport> profile) {
		this.profile = profile;
		this.tablePrefName = profile.getURI().getScheme();
		history = new History();
		// With no stored preference the sort criteria are parsed from "0,1,true,false".
		sortCriteria = new SortCriteria(PreferencesStore.get(PREF_DEFAULT_SORT_CRITERIA, "0,1,true,false"));
	}

	public void addVirtualSessionListener(VirtualSessionListener listener) {
		listenerList.add(VirtualSessionListener.class, listener);
	}

	public boolean allowPropertyChange() {
		return true;
	}

	/**
	 * Counts this transport's waiting, initialising and running operations. The user is asked only
	 * when the session is connected and that count is above zero. Yes cancels every operation for
	 * the transport and allows the close; No keeps the session open.
	 */
	public boolean canClose() {
		int activeTransfers = TransferServiceImpl.getInstance().getTransfersOfStatus(getTransport(), Op.Status.waiting,
				Op.Status.initialising, Op.Status.running);
		if (isConnected() && activeTransfers > 0) {
			String msg = "There are " + activeTransfers + " active file operations in progress!\n"
					+ "Do you want to cancel these operations and close the session?";
			if (JOptionPane.showConfirmDialog(this, msg, "Terminate Operations", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				getTransferService().cancelAll(getTransport());
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Returns the target to overwrite it, null to skip this file, or throws CancelException to
	 * abort the whole operation. An answer given with "apply to all" is kept in replaceAnswers for this op
	 * and reused without asking again. opRemoved discards it.
	 */
	public FileObject canReplace(Op op, FileObject targetFile, FileObject sourceFile) throws FileSystemException {
		// A stored "apply to all" answer short-circuits the dialog: TRUE returns the target, so it
		// is overwritten, and FALSE returns null, so the file is skipped.
		Boolean answer = replaceAnswers.get(op);
		if (answer != null) {
			if (Boolean.TRUE.equals(answer)) {
				return targetFile;
			} else {
				return null;
			}
		}

		// The third argument of each option is its keyboard mnemonic.
		Option replace = new Option("Replace", "Replace the existing file", 'r');
		Option skip = new Option("Skip", "Do not copy this file", 's');

		Option cancel = new Option("Cancel", "Cancel the entiry copy", 'c');
		UniTTYPanel panel = UniTTYPanel.get(getVirtualSessionManager());
		JPanel msg = new JPanel(new MigLayout("", "[][][]", "[][][grow, fill]"));
		msg.add(new JLabel("A file with the same name already exists in"), "span 2, wrap");
		// The directory label is clickable and opens the folder in the system file browser. It
		// does this only for a local VFS file system with desktop OPEN support; an IOException
		// from the open is ignored.
		final FileObject dir = targetFile.getParent();
		JLabel dirLabel = new JLabel(dir.getName().getBaseName());
		dirLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		dirLabel.setIcon(IconStore.getInstance().icon(CarbonIcons.FOLDER, 16));
		dirLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (dir.getFileSystem() instanceof LocalFileSystem) {
					File file = new File(dir.getName().getPath());
					if (Desktop.isDesktopSupported()) {
						if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
							try {
								Desktop.getDesktop().open(file);
							} catch (IOException e1) {
							}
						}
					}
				}
			}
		});
		msg.add(dirLabel, "span 2, wrap");

		// The source icon is looked up with this session's transport and the target icon without
		// one.
		msg.add(new JLabel(ShiFTPlugin.getIconForFile(sourceFile, 48, getTransport())));
		JPanel originalPanel = new JPanel(new MigLayout());
		originalPanel.add(new JLabel("<html><b>Original file</b></html>"), "wrap");
		originalPanel.add(new JLabel("<html>Name: <b>" + sourceFile.getName().getBaseName() + "</b></html>"), "wrap");
		originalPanel.add(new JLabel("Size: " + FileSizeTableCellRenderer.formatFileSize(sourceFile.getContent().getSize())),
				"wrap");
		originalPanel.add(new JLabel("Last modified: "
				+ LastModifiedTableCellRenderer.formatFileDate(sourceFile.getContent().getLastModifiedTime())),
				"wrap");
		msg.add(originalPanel, "growx, wrap");

		msg.add(new JLabel(ShiFTPlugin.getIconForFile(targetFile, 48)));
		JPanel replacementPanel = new JPanel(new MigLayout());
		replacementPanel.add(new JLabel("<html><b>Replace with</b></html>"), "wrap");
		replacementPanel.add(new JLabel("Size: " + FileSizeTableCellRenderer.formatFileSize(targetFile.getContent().getSize())),
				"wrap");
		replacementPanel.add(new JLabel("Last modified: "
				+ LastModifiedTableCellRenderer.formatFileDate(targetFile.getContent().getLastModifiedTime())),
				"wrap");
		msg.add(replacementPanel, "growx, wrap");

		JCheckBox applyToAll = null;
		// The checkbox is offered for every operation except a CopyToDir of one file or fewer,
		// where applying to all would have no other file to apply to.
		if (!(op instanceof CopyToDir) || ((CopyToDir) op).getFiles() > 1) {
			applyToAll = new JCheckBox("Apply this action to all files");
			msg.add(applyToAll, "span 2");
		}
		// Replace is the default option.
		Option opt = OptionDialog.prompt(panel, JOptionPane.WARNING_MESSAGE, "File Exists", msg,
				new Option[] { replace, skip, cancel }, replace);

		// The answer is remembered only when the checkbox exists and is ticked; otherwise the next
		// conflict in the same operation asks again.
		if (opt == replace) {
			if (applyToAll != null && applyToAll.isSelected()) {
				replaceAnswers.put(op, true);
			}
			return targetFile;
		} else if (opt == skip) {
			if (applyToAll != null && applyToAll.isSelected()) {
				replaceAnswers.put(op, false);
			}
			return null;
		} else {
			throw new TransferService.CancelException();
		}
	}

	/**
	 * Removes both transfer service listeners: this session, added in init(), and the
	 * TransfersAction, which added itself when building its menu.
	 */
	public void cleanUp() {
		super.cleanUp();
		TransferServiceImpl.getInstance().removeListener(this);
		transfers.cleanUp();
	}

	/**
	 * Persists the sort criteria and table layout before cleanUp detaches the listeners.
	 */
	public void close() {
		PreferencesStore.put(PREF_DEFAULT_SORT_CRITERIA, String.valueOf(sortCriteria));

		if (tablePrefName != null) {
			getView().savePreferences(tablePrefName);
		}
		cleanUp();
	}

	/**
	 * The order matters. History is cleared first, so back and forward cannot reach the previous
	 * connection. Split and view type are applied before the panel connects. Status bar, table
	 * preferences and events follow once the transport is live. File-change listening starts last.
	 * An IOException is shown in an error dialog.
	 */
	public void connect(FileTransferTransport transport) {

		try {
			history.clear();

			// If a shared session don't split
			if (!getVirtualSessionManager().isShared(this)) {
				// Does it want to be split?
				if ("true".equals(transport.getProfile().getApplicationProperty(PROFILE_ATTRIBUTE_SPLIT, "false"))) {
					splitView();
				}
			}

			try {
				// An unknown view name in the profile makes valueOf throw; the exception is
				// ignored and the current view stays.
				setViewType(
						FileView.Type.valueOf(transport.getProfile().getApplicationProperty(PROFILE_ATTRIBUTE_VIEW,
								FileView.Type.detailed.name())));
			} catch (Exception ex) {
			}

			/* Do the connect */
			connect(transport, getVirtualSessionManager());
			configureStatusBar(transport);
			// Restores the column layout that close() saved under the same scheme key.
			getView().restorePreferences(tablePrefName);

			fireConnected();
			fireTitleChanged(getSessionTitle());

			transport.addFileChangeListener(this);
		} catch (IOException ioe) {
			OptionDialog.error(this, Messages.getString("ShiFTVirtualTerminal.Error"), ioe);
		}
	}

	@Override
	public void deletedFile(FileObject file) {
		refreshIfContained(file);
	}

	public void deregisterAction(AppAction action) {
		actions.remove(action);
	}

	public void deregisterActionMenu(ActionMenu actionMenu) {
		actionMenus.remove(actionMenu);
	}

	/**
	 * Teardown happens only when asked, when a transport exists and is still connected, and when
	 * no disconnect is already in progress. The status labels are cleared and file-change
	 * listening stops. Loading null empties the listing, then disconnected and title events fire.
	 * The finally block resets the guard on every path.
	 */
	public void disconnect(boolean doDisconnect, Throwable exception) {

		try {
			if (doDisconnect && getTransport() != null && getTransport().isConnected() && !isDisconnecting) {
				isDisconnecting = true;
				getTransport().disconnect();
				statusText.setText("");
				protocolText.setIcon(null);
				protocolText.setText("");
				transportText.setIcon(null);
				transportText.setText("");
				getTransport().removeFileChangeListener(this);
				try {
					// A failure to clear the listing is ignored so the disconnect events still
					// fire.
					loadDir(null);
				} catch (FileSystemException fse) {
				}
				fireDisconnected();
				fireTitleChanged(getSessionTitle());
			}
		} catch (IOException e) {
		} finally {
			isDisconnecting = false;
		}
	}

	/**
	 * After the superclass download, the last download path is stored in the profile. It is saved
	 * to the connection file when one exists, so the next connection starts there.
	 */
	public void downloadTo() {
		super.downloadTo();
		String last = getLastDownloadPath();
		if (last != null) {
			setAndSaveIfFavourite(PROFILE_ATTRIBUTE_LAST_DOWNLOAD, last);
		}
	}

	public List<ActionMenu> getActionMenus() {
		return actionMenus;
	}

	public List<AppAction> getActions() {
		return actions;
	}

	public File getConnectionFile() {
		return connectionFile;
	}

	public Collection<AppAction> getFullScreenActions() {
		return fullScreenActions;
	}

	public Icon getIcon() {
		return FILE_BROWSER_ICON;
	}

	public Icon getLargeIcon() {
		return LARGE_FILE_BROWSER_ICON;
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	public Dimension getPreferredViewportSize() {
		return null;
	}

	public Printable getPrintable() {
		return null;
	}

	public ResourceProfile<? extends FileTransferTransport> getProfile() {
		return profile;
	}

	public File getRecordingFile() {
		return null;
	}

	public OutputStream getRecordingOutputStream() {
		return null;
	}

	public String getSessionTitle() {
		return UniTTYUtil.getTitleForVirtualSession(this);
	}

	/**
	 * Returns null until init(manager) has created the monitor; afterwards the six elements in a
	 * fixed order: monitor, host, protocol, transport, size, download counter.
	 */
	public Collection<StatusElement> getStatusElements() {
		return monitor == null ? null
				: Arrays.asList(new StatusElement[] { monitor, statusText, protocolText, transportText, sizeText,
						downloading });
	}

	public FileTransferTransport getTransport() {
		return getFileTransferTransport();
	}

	public UniTTYSessionManager getVirtualSessionManager() {
		return sessionManager;
	}

	/**
	 * The session manager is stored before init() runs, because the actions built there look it
	 * up. The status labels are recreated on every call, and if a transport is already connected
	 * they are filled in and the profile's view type is reapplied.
	 */
	public void init(UniTTYSessionManager virtualSessionManager) {
		sessionManager = virtualSessionManager;
		if (doInit) {
			init();
			doInit = false;
		}

		Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);

		monitor = new SwingStatusConnectionMonitor(sessionManager);
		monitor.setBorder(border);
		statusText = new SwingStatusLabel("   ", 1.0d);
		statusText.setBorder(border);
		protocolText = new SwingStatusLabel("     ", 0.0, 100);
		protocolText.setBorder(border);
		transportText = new SwingStatusLabel("     ", 0.0, 100);
		transportText.setBorder(border);
		sizeText = new SwingStatusLabel("     ", 0.0, 72);
		sizeText.setBorder(border);
		downloading = new SwingStatusLabel("    ", 0.0, 80);
		downloading.setBorder(border);

		if (isConnected()) {
			FileTransferTransport transport = getTransport();
			configureStatusBar(transport);
			try {
				setViewType(
						FileView.Type.valueOf(transport.getProfile().getApplicationProperty(PROFILE_ATTRIBUTE_VIEW,
								FileView.Type.detailed.name())));
			} catch (Exception ex) {
			}
		}
	}

	public boolean isCloseAllowed() {
		return true;
	}

	public boolean isPrintingSupported() {
		return false;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	@Override
	public void newFile(FileObject file) {
		refreshIfContained(file);
	}

	public void opAdded(Op op) {

	}

	public void opComplete(Op op) {
		updateDownloadingLabel();
	}

	public void opInitialising(Op op) {
		updateDownloadingLabel();
	}

	public void opProgressed(Op op) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				transfers.showProgresIcon();
			}
		});

	}

	public void opRemoved(Op op) {
		updateDownloadingLabel();
		replaceAnswers.remove(op);
	}

	public void opStarted(Op op) {
		updateDownloadingLabel();
	}

	/**
	 * Prefixes the favourite name with the current directory's base name and points the saved
	 * profile at that directory. For example, in /home/u/docs the name "Server" becomes "docs -
	 * Server" and the URI path becomes /home/u/docs. An empty base name leaves the name unchanged,
	 * and a null name skips everything.
	 */
	public String prepareSave(ResourceProfile<FileTransferTransport> profile, String favouriteName) {
		// Prefix the favourite name with the current directory's name
		if (favouriteName != null && getModel() != null) {
			FileObject dir = getModel().getCurrentDirectory();
			String baseName = dir == null ? "" : dir.getName().getBaseName();
			favouriteName = baseName.equals("") ? favouriteName : baseName + " - " + favouriteName;
			if (dir != null) {
				try {
					profile.getURI().setPath(dir.getName().getPath());
				} catch (URI.MalformedURIException e) {
					// A malformed path keeps the profile's old path; the favourite is still saved
					// under the prefixed name.
					log.warn("Failed to set path in favourite.", e);
				}
			}
		}
		return favouriteName;
	}

	public void registerAction(AppAction action) {
		actions.add(action);
	}

	/**
	 * Menus are deduplicated by equality, while registerAction appends without checking.
	 */
	public void registerActionMenu(ActionMenu actionMenu) {
		if (!actionMenus.contains(actionMenu)) {
			actionMenus.add(actionMenu);
		}
	}

	public void registerKeyboardActions(Collection<AppAction> actions) {
	}

	public void removeVirtualSessionListener(VirtualSessionListener listener) {
		listenerList.remove(VirtualSessionListener.class, listener);
	}

	public void reset() {
	}

	/**
	 * Every action needs a connection. Cut, copy, delete and open also need at least one selected
	 * file, and open additionally needs desktop OPEN support. Properties and rename need exactly
	 * one selected file. Back and forward need history in that direction.
	 */
	public void setAvailableActions() {
		super.setAvailableActions();
		boolean connected = isConnected();
		FileObject[] sel = getView().getSelectedFiles();

		addressAction.setEnabled(connected);
		locationEntryAction.setEnabled(connected);

		cut.setEnabled(connected && sel.length > 0);
		copy.setEnabled(connected && sel.length > 0);
		delete.setEnabled(connected && sel.length > 0);
		open.setEnabled(connected && sel.length > 0 && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.OPEN));
		properties.setEnabled(connected && sel.length == 1);
		rename.setEnabled(connected && sel.length == 1);
		paste.setEnabled(connected);

		downloadTo.setEnabled(connected);
		download.setEnabled(connected);
		copyFrom.setEnabled(connected);

		up.setEnabled(connected);
		newFolder.setEnabled(connected);

		if (history.isBack()) {
			back.setEnabled(connected);
		} else {
			back.setEnabled(false);
		}

		if (history.isForward()) {
			forward.setEnabled(connected);
		} else {
			forward.setEnabled(false);
		}

	}

	public void setConnectionFile(File connectionFile) {
		this.connectionFile = connectionFile;
		fireTitleChanged(getSessionTitle());
	}

	public void setRecordingFile(File recordingFile) {
	}

	/**
	 * Mode 0 shows scrollbars as needed, 1 always, and any other value never, always on both axes.
	 * Nothing happens before the scroll pane exists.
	 */
	public void setScrollBarMode(int mode) {
		JScrollPane scrollPane = getScrollPane();
		if (scrollPane != null) {
			switch (mode) {
			case 0:
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				break;
			case 1:
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				break;
			default:
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				break;
			}
		}
	}

	/**
	 * Only the horizontal policy is read. AS_NEEDED maps to 0, ALWAYS to 1, and everything else,
	 * or a missing scroll pane, to 2.
	 */
	@Override
	public int getScrollBarMode() {
		JScrollPane scrollPane = getScrollPane();
		if (scrollPane != null) {
			switch (scrollPane.getHorizontalScrollBarPolicy()) {
			case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED:
				return 0;
			case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS:
				return 1;
			}
		}
		return 2;
	}

	/**
	 * Skips the work when the type is unchanged; otherwise the view is switched and both the
	 * toolbar selector and the menu selector are set to match.
	 */
	public void setViewType(FileView.Type type) {

		// Check type actually is different
		if (!Objects.equals(type, getViewType())) {
			super.setViewType(type);
			viewToolBarAction.setView(type);
			viewMenu.setView(type);
		}
	}

	/**
	 * Uses the same defaults as configureForTransport: split off, sidebar on, details off.
	 */
	public void setVirtualSessionProperties(ResourceProfile<FileTransferTransport> profile) {
		splitViewAction.setSelected(profile.getApplicationPropertyBoolean(PROFILE_ATTRIBUTE_SPLIT, false));
		sidebarAction.setSelected(profile.getApplicationPropertyBoolean(PROFILE_ATTRIBUTE_SIDEBAR, true));
		detailsAction.setSelected(profile.getApplicationPropertyBoolean(PROFILE_ATTRIBUTE_DETAILS, false));
	}

	public void startRecording(OutputStream recordingOutputStream) {
	}

	public void stopRecording() throws IOException {
	}

	public void titleChanged() {
		fireTitleChanged(getSessionTitle());
	}

	@Override
	public void updatedFile(FileObject file) {
		refreshIfContained(file);
	}

	public void upload() {
		super.upload();
		setAndSaveIfFavourite(PROFILE_ATTRIBUTE_LAST_UPLOAD, getLastUploadPath());
	}

	@Override
	public JComponent getSessionComponent() {
		return this;
	}

	@Override
	public UniTTYSession.ComponentMode getToolbarMode() {
		return UniTTYSession.ComponentMode.DEFAULT_ON;
	}

	/**
	 * The remembered upload and download paths are set before the superclass configuration runs.
	 * They fall back to DEFAULT_DOWNLOAD and DEFAULT_UPLOAD when the profile has none. Sidebar and
	 * details visibility then follow the profile.
	 */
	@Override
	protected void configureForTransport(FileTransferTransport transport) throws FileSystemException {

		addressAction.setTransport(transport);
		setLastDownloadPath(transport.getProfile().getApplicationProperty(PROFILE_ATTRIBUTE_LAST_DOWNLOAD,
				DEFAULT_DOWNLOAD.getAbsolutePath()));
		setLastUploadPath(transport.getProfile().getApplicationProperty(PROFILE_ATTRIBUTE_LAST_UPLOAD,
				DEFAULT_UPLOAD.getAbsolutePath()));
		super.configureForTransport(transport);

		if (transport.getProfile().getApplicationPropertyBoolean(PROFILE_ATTRIBUTE_SIDEBAR, true)) {
			showSidebar();
		} else {
			hideSidebar();
		}

		if (transport.getProfile().getApplicationPropertyBoolean(PROFILE_ATTRIBUTE_DETAILS, false)) {
			showDetails();
		} else {
			hideDetails();
		}
	}

	/**
	 * Lock icons are only ever set here, never cleared; disconnect() clears them.
	 */
	protected void configureStatusBar(FileTransferTransport transport) {
		/* Set the status bar details */
		statusText.setText(transport.getHostDescription());
		if (transport.isTransportSecure()) {
			transportText.setIcon(SECURE_ICON);
		}
		if (transport.isProtocolSecure()) {
			protocolText.setIcon(SECURE_ICON);
		}
		protocolText.setText(transport.getProtocolDescription());
		transportText.setText(transport.getTransportDescription());
	}

	/**
	 * A folder is entered as a forward navigation. A regular file opens natively when its scheme
	 * is "file" and is downloaded otherwise. Any other type raises an exception that is caught and
	 * printed, so the method never throws.
	 */
	protected void open(FileObject file) {

		try {
			if (file.getType().equals(FileType.FOLDER)) {
				changeDirectory(file, true);
			} else if (file.getType().equals(FileType.FILE)) {
				// If connected to the local file system, just open it. Else,
				// download it
				if (file.getName().getScheme().equals("file")) {
					// Opens the current selection, not just the file argument; the sole caller
					// passes the single selected file.
					openSelectedNatively();
				} else {
					downloadTo();
				}
			} else {
				throw new IOException("Imaginary file.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Activating the listing opens a file only when exactly one is selected, but always fires a
	 * session change. The context listener goes on both the listing component and the viewport, so
	 * right-clicking empty space still shows the menu.
	 */
	protected FileView createView(FileView.Type type) {
		final FileView listing = super.createView(type);

		listing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if ((listing.getSelectionCount() == 1)) {
					FileObject file = getSelectedFile();
					open(file);
				}

				fireSessionChanged();
			}
		});

		listing.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectionChanged(e);
			}
		});

		MouseAdapter ma = new ContextMouseListener(listing);

		JComponent component = listing.getComponent();
		component.addMouseListener(ma);

		getScrollPane().getViewport().removeMouseListener(viewportMouseListener);
		getScrollPane().getViewport().addMouseListener(viewportMouseListener = ma);

		return listing;
	}

	/**
	 * The new model takes the saved sort column and direction, and its criteria (changed in place
	 * by the table header) are what close() saves.
	 */
	protected void configureModel() {
		SortCriteria criteria = getModel().getSortCriteria();
		criteria.setSortType(sortCriteria.getSortType());
		criteria.setSortDirection(sortCriteria.getSortDirection());
		sortCriteria = criteria;
		super.configureModel();
	}

	protected void selectionChanged(ListSelectionEvent evt) {
		super.selectionChanged(evt);
		fireSessionChanged();
	}

	/**
	 * Forward moves push the current directory onto the back stack, and backward moves push it
	 * onto the forward stack. For example, from A go to B (back holds A), press Back: B is pushed
	 * forward and A is shown. History is updated before listing; a listing failure is logged and
	 * shown in the message panel rather than thrown.
	 */
	protected void doChangeDirectory(FileObject directory, boolean forwards) throws IOException {
		if (forwards) {
			history.addBack(getModel().getCurrentDirectory());
		} else {
			history.addForwards(getModel().getCurrentDirectory());
		}
		try {
			super.doChangeDirectory(directory, forwards);
		} catch (IOException ioe) {
			LOG.error("Failed to change directory.", ioe);
			getMessagePanel().error("Failed to list directory.", ioe);
		}

	}

	/**
	 * The home location is reset from the transport's initial file on every address change.
	 */
	protected void doUpdateAddress(FileObject file) {
		super.doUpdateAddress(file);
		addressAction.setDirectory(file);
		addressAction.setHome(getTransport().getInitialFile());
	}

	/**
	 * Superclass UI first, then the actions that refer to it, then the transfer listener whose
	 * callbacks use those actions.
	 */
	protected void init() {
		super.init();
		initActions();
		TransferServiceImpl.getInstance().addListener(this);
	}

	/**
	 * The lists are cleared so a repeat call rebuilds rather than duplicates. The three
	 * registration steps run in order, and the full-screen set is a fixed ten actions taken from
	 * fields those steps assign. Any exception is printed and leaves the lists partly built.
	 */
	protected void initActions() {
		try {
			actionMenus.clear();
			actions.clear();
			registerActionMenus();
			registerMenuActions();
			registerToolBarActions();
			fullScreenActions = Arrays.asList(new AppAction[] { copyFrom, download, downloadTo, delete, newFolder,
					rename, back, forward, home, up });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both the address bar's directory and its home start at the transport's initial file, when it
	 * has one.
	 */
	protected void loadInitial(FileTransferTransport transport) throws FileSystemException {
		super.loadInitial(transport);
		FileObject initialFile = transport.getInitialFile();
		if (initialFile != null) {
			addressAction.setDirectory(initialFile);
			addressAction.setHome(initialFile);
		}
	}

	/**
	 * Saves the choice to the profile and captures the current directory before switching views,
	 * then reloads that directory into the new view.
	 */
	protected void loadView(FileView.Type type) {
		setAndSaveIfFavourite(PROFILE_ATTRIBUTE_VIEW, type.name());
		FileObject cwd = getModel().getCurrentDirectory();
		setViewType(type);
		load(cwd);
	}

	/**
	 * Only files whose scheme is "file" are opened, and only with desktop OPEN support. The first
	 * IOException stops the loop and is shown as an error.
	 */
	protected void openSelectedNatively() {
		FileObject[] selectedFiles = getView().getSelectedFiles();
		try {
			for (FileObject f : selectedFiles) {
				if (f.getName().getScheme().equals("file")) {
					File file = new File(f.getName().getPath());
					if (Desktop.isDesktopSupported()) {
						if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
							Desktop.getDesktop().open(file);
						}
					}
				}
			}
		} catch (IOException ioe) {
			OptionDialog.error(this, Messages.getString("ShiFTVirtualTerminal.Error"), ioe);
		}
	}

	/**
	 * Registers the four top-level menus, with mnemonics a, n, v and t.
	 */
	protected void registerActionMenus() {
		registerActionMenu(new ActionMenu("Actions", Messages.getString("ShiFTVirtualTerminal.ActionsMenu"), 'a', 25));
		registerActionMenu(
				new ActionMenu("Navigate", Messages.getString("ShiFTVirtualTerminal.NavigateMenu"), 'n', 27));
		registerActionMenu(new ActionMenu("Edit", Messages.getString("ShiFTVirtualTerminal.EditMenu"), 'v', 10));
		registerActionMenu(new ActionMenu("Tools", Messages.getString("ShiFTVirtualTerminal.ToolsMenu"), 't', 50));
	}

	/**
	 * Creates the navigation, edit, transfer and view-option actions; each action only forwards to
	 * a FilePanel or session method. The three sorting and visibility toggles are built
	 * unselected, then set from preferences: hidden files off, folders first on, case sensitive
	 * off.
	 */
	protected void registerMenuActions() {

		registerAction(viewMenu = new ViewMenuAction(getViewType()) {
			private static final long serialVersionUID = 1L;

			protected void selectView(FileView.Type type) {
				loadView(type);
			}
		});

		home = new HomeAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				changeDirectory(getFileTransferTransport().getInitialFile(), true);
			}

		};
		registerAction(home);
		refresh = new RefreshAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		};
		registerAction(refresh);
		registerAction(newFolder = new NewFolderAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				createFolder();
			}
		});
		registerAction(rename = new RenameAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				rename();
			}
		});
		registerAction(open = new NativeOpenAction());
		registerAction(cut = new AbstractCutAction(false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cut();
			}
		});
		registerAction(copy = new AbstractCopyAction(false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});
		registerAction(paste = new AbstractPasteAction(false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		registerAction(copyFrom = new UploadAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				upload();
			}

		});
		// Downloads straight into downloadDirectory(), which is created if it does not exist.
		registerAction(download = new DownloadAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				downloadTo(downloadDirectory());
			}
		});
		registerAction(downloadTo = new DownloadToAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				downloadTo();
			}
		});
		registerAction(delete = new DeleteAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});

		/* View Menu */
		registerAction(hiddenFiles = new AbstractHiddenFilesToggleAction(false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleHiddenFiles();
			}
		});
		hiddenFiles.setSelected(PreferencesStore.getBoolean("shift.hiddenFiles", false));
		registerAction(foldersFirst = new FoldersFirstToggleAction(false) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleFoldersFirst();
			}
		});
		foldersFirst.setSelected(PreferencesStore.getBoolean("shift.foldersFirst", true));

		registerAction(caseSensitive = new CaseSensitiveToggleAction(false) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleCaseSensitive();

			}
		});
		caseSensitive.setSelected(PreferencesStore.getBoolean("shift.caseSensitive", false));
		registerAction(new RootAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Jumps to the file system root as a forward move, so it is recorded in the back
				// history.
				changeDirectory("/", true);
			}

		});
	}

	/**
	 * The transfers action is created first, because the transfer callbacks and
	 * updateDownloadingLabel use it.
	 */
	protected void registerToolBarActions() {
		transfers = new TransfersAction();
		registerAction(transfers);
		registerAction(up = new UpAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				moveToParent();
			}
		});
		registerAction(properties = new AttributesAction(false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showFileProperties();
			}

		});
		registerAction(back = new BackAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// history.back() supplies the previous directory, and moving with forwards=false
				// pushes the directory being left onto the forward stack.
				if (history.isBack()) {
					changeDirectory(history.back(), false);
				}
			}
		});
		registerAction(forward = new ForwardAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Moving with forwards=true pushes the directory being left back onto the back
				// stack.
				if (history.isForward()) {
					changeDirectory(history.forward(), true);
				}
			}
		});

		registerAction(addressAction = new AddressAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Navigates to whatever directory the address panel holds, as a forward move.
				changeDirectory(getDirectory(), true);
			}
		});
		viewToolBarAction = new ViewToolBarAction(getViewType()) {
			private static final long serialVersionUID = 1L;

			protected void selectView(FileView.Type type) {
				loadView(type);
			}
		};
		registerAction(viewToolBarAction);
		registerAction(locationEntryAction = new LocationEntryAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				addressAction.toggleEntry();
			}
		});
		splitViewAction = new SplitViewAction(false);
		registerAction(splitViewAction);
		sidebarAction = new SideBarAction(false);
		registerAction(sidebarAction);
		detailsAction = new DetailsAction(false);
		registerAction(detailsAction);
	}

	/**
	 * The in-memory profile is always updated. It is written to disk only when the panel offers
	 * favourites and this session has a connection file.
	 */
	protected void setAndSaveIfFavourite(String key, String value) {
		UniTTYPanel p = UniTTYPanel.get(getVirtualSessionManager());
		File file = getConnectionFile();
		getProfile().setApplicationProperty(key, value);
		if (p.isFavouriteActionAvailable() && file != null) {
			/*
			 * No name or path is passed here, the connection is saved to its existing file.
			 */
			p.saveConnection(false, file, getProfile());
		}
	}

	/**
	 * Listeners are notified last-registered first, walking the array backwards.
	 */
	private void fireConnected() {
		VirtualSessionListener[] l = listenerList.getListeners(VirtualSessionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			l[i].connected(this);
		}
	}

	private void fireDisconnected() {
		VirtualSessionListener[] l = listenerList.getListeners(VirtualSessionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			// The disconnected event always carries a null cause.
			l[i].disconnected(this, null);
		}
	}

	/**
	 * Only listeners that also implement UniTTYSessionListener receive session changes; plain
	 * VirtualSessionListeners are skipped.
	 */
	private void fireSessionChanged() {
		VirtualSessionListener[] l = listenerList.getListeners(VirtualSessionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			if (l[i] instanceof UniTTYSessionListener)
				((UniTTYSessionListener) l[i]).sessionChanged(this);
		}
	}

	private void fireTitleChanged(String newTitle) {
		VirtualSessionListener[] l = listenerList.getListeners(VirtualSessionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			l[i].titleChanged(this, newTitle);
		}
	}

	/**
	 * Refreshes when the changed file is the current directory, sits directly in it, or is a
	 * listed entry. For example, with /a shown, a new /a/b.txt has parent /a and triggers a
	 * refresh, while /c/d.txt does not. A FileSystemException is rethrown unchecked.
	 */
	private void refreshIfContained(FileObject file) {
		DirectoryListingTableModel model = getModel();

		FileObject current = model.getCurrentDirectory();

		try {
			/*
			 * If we are in the impacted directory, its parent is the current directory or it is listed, refresh
			 */
			if (file.equals(current) || current.getName().equals(file.getParent().getName())
					|| model.indexOf(file) != -1) {
				refresh();
			}
		} catch (FileSystemException fse) {
			throw new RuntimeException(fse);
		}
	}

	/**
	 * Each toggle flips its action's selected state, applies the new value to the listing model,
	 * then stores it in preferences under the same key registerMenuActions reads.
	 */
	private void toggleCaseSensitive() {
		caseSensitive.setSelected(!caseSensitive.isSelected());
		getModel().setCaseSensitive(caseSensitive.isSelected());
		PreferencesStore.putBoolean("shift.caseSensitive", caseSensitive.isSelected());
	}

	private void toggleFoldersFirst() {
		foldersFirst.setSelected(!foldersFirst.isSelected());
		getModel().setFoldersFirst(foldersFirst.isSelected());
		PreferencesStore.putBoolean("shift.foldersFirst", foldersFirst.isSelected());
	}

	/**
	 * Split, sidebar and details toggles flip their action, apply the change, and record the new
	 * state in the profile rather than in global preferences.
	 */
	private void toggleSplitView() {
		splitViewAction.setSelected(!splitViewAction.isSelected());
		if (splitViewAction.isSelected()) {
			splitView();
		} else {
			unsplitView();
		}
		setAndSaveIfFavourite(PROFILE_ATTRIBUTE_SPLIT, String.valueOf(splitViewAction.isSelected()));
	}

	private void toggleSidebar() {
		sidebarAction.setSelected(!sidebarAction.isSelected());
		if (sidebarAction.isSelected()) {
			showSidebar();
		} else {
			hideSidebar();
		}
		setAndSaveIfFavourite(PROFILE_ATTRIBUTE_SIDEBAR, String.valueOf(sidebarAction.isSelected()));
	}

	private void toggleDetails() {
		detailsAction.setSelected(!detailsAction.isSelected());
		if (detailsAction.isSelected()) {
			showDetails();
		} else {
			hideDetails();
		}
		setAndSaveIfFavourite(PROFILE_ATTRIBUTE_DETAILS, String.valueOf(detailsAction.isSelected()));
	}

	/**
	 * Asks the panel to close the second session.
	 */
	private void unsplitView() {
		// Remove split view, ending its session
		((UniTTYPanel) sessionManager.getApplicationClientPanel()).closeConnection(splitView, true);
	}

	/**
	 * Opens a second, local session on the default download directory, or ~/Downloads if none is
	 * set, with no connection file of its own. A failure is only logged. Each call replaces the
	 * reference that unsplitView removes.
	 */
	private void splitView() {
		ResourceProfile<FileTransferTransport> rp = new ResourceProfile<FileTransferTransport>();
		try {
			rp.setURI(new URI(downloadDirectory().toURI().toString()));

			// Create the virtual session
			splitView = new FileVirtualTerminal(rp);

			// The session manager manages its life
			sessionManager.addVirtualSessionTo(splitView, this);
			((UniTTYPanel) sessionManager.getApplicationClientPanel()).connect(rp, true, null, null,
					splitView, null);
		} catch (Exception e) {
			LOG.error("Failed to open split view.", e);
		}
	}

	/** The default download directory, or ~/Downloads if none is set, made when it is missing. */
	private static File downloadDirectory() {
		File dir = new File(PreferencesStore.get("shift.defaultLocalDownloadDirectory",
				System.getProperty("user.home") + File.separator + "Downloads"));
		dir.mkdirs();
		return dir;
	}

	private void toggleHiddenFiles() {
		hiddenFiles.setSelected(!hiddenFiles.isSelected());
		getModel().setShowHiddenFiles(hiddenFiles.isSelected());
		PreferencesStore.putBoolean("shift.hiddenFiles", hiddenFiles.isSelected());
	}

	/**
	 * Counts are taken on the calling thread and the label is updated on the event thread. The
	 * label shows done/total, where done is complete+active and total adds waiting. For example, 2
	 * waiting, 3 finished and 1 running gives "4/6". With nothing running, or no transport, the
	 * label is cleared and the normal icon restored.
	 */
	private void updateDownloadingLabel() {
		FileTransferTransport transport = getFileTransferTransport();
		if (transport != null) {
			final int waiting = TransferServiceImpl.getInstance().getTransfersOfStatus(transport, Op.Status.waiting,
					Op.Status.initialising);
			final int complete = TransferServiceImpl.getInstance().getTransfersOfStatus(transport,
					Op.Status.cancelled, Op.Status.error, Op.Status.complete);
			final int active = TransferServiceImpl.getInstance().getTransfersOfStatus(transport, Op.Status.running);
			if (active > 0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						transfers.showProgresIcon();
						downloading.setText(String.valueOf(complete + active) + "/"
								+ String.valueOf(waiting + complete + active));
						downloading.setIcon(IconStore.getInstance().icon(CarbonIcons.DOWNLOAD, 16));
					}
				});
				return;
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				downloading.setText(" ");
				downloading.setIcon(null);
				transfers.showNormalIcon();
			}
		});
	}

	/**
	 * Puts an AddressPanel on the toolbar as a growing component. Its events arrive here and are
	 * handled by the actionPerformed override in registerToolBarActions. Toggling the text entry
	 * stores the choice and rebuilds the action components so the toolbar reflects it.
	 */
	class AddressAction extends AppAction {

		private static final long serialVersionUID = 1L;
		private AddressPanel addressPanel;

		public AddressAction() {
			putValue(Action.NAME, "Address");
			putValue(Action.LONG_DESCRIPTION, "Location of the directory being viewed");
			putValue("OnToolBar", true);
			addressPanel = new AddressPanel(history) {
				@Override
				public void toggleEntry() {
					super.toggleEntry();
					PreferencesStore.putBoolean(PREF_TEXT_LOCATION_ENTRY, isTextEntryVisible());
					UniTTYPanel.get(getVirtualSessionManager()).rebuildActionComponents();
				}
			};
			addressPanel.setTextEntryVisible(PreferencesStore.getBoolean(PREF_TEXT_LOCATION_ENTRY, false));
			putValue("MenuGrow", true);
			addressPanel.addActionListener(this);
			putValue("Component", addressPanel);
			putValue("ToolBarGroup", 60);
			putValue("ToolBarWeight", 0);
		}

		public FileObject getDirectory() {
			return addressPanel.getDirectory();
		}

		public void setDirectory(FileObject file) {
			addressPanel.setDirectory(file);
		}

		public void setHome(FileObject home) {
			addressPanel.setHome(home);
		}

		public void setTransport(FileTransferTransport transport) {
			addressPanel.setTransport(transport);
		}

		public void toggleEntry() {
			addressPanel.toggleEntry();
		}
	}

	/**
	 * Menu-only toggle for case-sensitive sorting, bound to Ctrl+E.
	 */
	class CaseSensitiveToggleAction extends AppAction {

		private static final long serialVersionUID = 1L;

		public CaseSensitiveToggleAction(boolean caseSensitive) {
			putValue(Action.NAME, "Case sensitive");
			putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
			putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
			putValue(Action.ACTION_COMMAND_KEY, "caseSensitiveToggle-command");
			putValue(Action.SHORT_DESCRIPTION, "Toggle case sensitive sorting");
			putValue(Action.LONG_DESCRIPTION, "Either enable or disable case sensitve sorting");
			putValue("OnMenuBar", true);
			putValue("OnToolBar", false);
			putValue("MenuName", "View");
			putValue("MenuItemGroup", 40);
			putValue("MmenuItemWeight", 20);
			putValue("IsToggleButton", true);
			putValue("IsSelected", caseSensitive);
		}
	}

	/**
	 * Menu-only toggle for placing folders before files, bound to Ctrl+O.
	 */
	class FoldersFirstToggleAction extends AppAction {

		private static final long serialVersionUID = 1L;

		public FoldersFirstToggleAction(boolean foldersFirst) {
			putValue(Action.NAME, "Folders first");
			putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
			putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
			putValue(Action.ACTION_COMMAND_KEY, "foldersFirstToggle-command");
			putValue(Action.SHORT_DESCRIPTION, "Toggle folders first sorting");
			putValue(Action.LONG_DESCRIPTION, "Toggle whether folders are always before files or if they are mixed");
			putValue("OnMenuBar", true);
			putValue("OnToolBar", false);
			putValue("MenuName", "View");
			putValue("MenuItemGroup", 40);
			putValue("MmenuItemWeight", 10);
			putValue("IsToggleButton", true);
			putValue("IsSelected", foldersFirst);
		}
	}

	/**
	 * Context-menu-only action that opens the selected local files with the desktop.
	 */
	class NativeOpenAction extends AbstractAppAction {

		public NativeOpenAction() {
			putValue(Action.NAME, "Open");
			putValue("OnContextMenu", true);
			putValue("ContextMenuGroup", 0);
			putValue("ContextMenuWeight", 0);
		}

		public void actionPerformed(ActionEvent evt) {
			openSelectedNatively();
		}
	}

	/**
	 * On a right-click over a file that is not already selected, the selection is replaced by that
	 * file. A right-click on an existing selection keeps it, so multi-file operations still apply.
	 * Membership is tested by reference. The menu is shown even when no file is under the pointer.
	 */
	private final class ContextMouseListener extends MouseAdapter {
		private final FileView listing;

		private ContextMouseListener(FileView listing) {
			this.listing = listing;
		}

		public void mouseClicked(MouseEvent evt) {
			if (evt.getButton() == MouseEvent.BUTTON3) {
				FileObject file = listing.fileToAtRow(evt.getPoint());
				if (file != null) {
					FileObject[] sel = listing.getSelectedFiles();
					boolean found = false;
					for (int i = 0; i < sel.length && !found; i++) {
						if (file == sel[i])
							found = true;
					}
					if (!found) {
						listing.clearSelection();
						listing.select(file);
					}
				}
				getVirtualSessionManager().showContextMenu(FileVirtualTerminal.this, listing.getComponent(), evt.getX(),
						evt.getY());
			}
		}
	}

	/**
	 * Toolbar toggle whose popup lists recent file copies under a "Show All Transfers" link.
	 * MAX_DOWNLOAD_MENU_ITEMS counts the link, so at most five transfer rows are kept. It
	 * registers its own transfer listener when the menu is built and removes it in cleanUp.
	 */
	class TransfersAction extends AppAction implements FocusListener, TransferListener {
		private static final int MAX_DOWNLOAD_MENU_ITEMS = 6;
		private Component oppositeComponent;
		private JPopupMenu menu;
		private Icon progressIcon;
		private Icon smallProgressIcon;

		public TransfersAction() {
			setNormalIcons();
			putValue(Action.SHORT_DESCRIPTION, "Transfers");
			putValue(Action.LONG_DESCRIPTION, "Show the transfers queue");
			putValue(Action.MNEMONIC_KEY, 116);
			putValue("MenuName", "Transfers");
			putValue("MenuName", "View");
			putValue("OnMenuBar", false);
			putValue("OnToolBar", true);
			putValue("ToolBarGroup", 85);
			putValue("ToolBarWeight", 91);
			putValue("IsToggleButton", Boolean.TRUE);
			putValue("menu", createMenu());
			putValue("Shared", true);

		}

		/**
		 * Restores the plain arrow only if the progress overlay was installed.
		 */
		public void showNormalIcon() {
			if (smallProgressIcon != null) {
				setNormalIcons();
				smallProgressIcon = null;
				progressIcon = null;
			}
		}

		private void setNormalIcons() {
			putValue(Action.SMALL_ICON, IconStore.getInstance().icon(CarbonIcons.ARROW_DOWN, 16));
			putValue("ToolIcon", IconStore.getInstance().icon(CarbonIcons.ARROW_DOWN, 24));
			firePropertyChange(null, null, null);
		}

		/**
		 * The overlay is built once from the current icons, but a change is fired on every call so
		 * the toolbar repaints the progress icon.
		 */
		public void showProgresIcon() {
			if (smallProgressIcon == null) {
				smallProgressIcon = new OverlayIcon(new TransferIcon(16), (Icon) getValue(Action.SMALL_ICON), SwingConstants.NORTH);
				progressIcon = new OverlayIcon(new TransferIcon(24), (Icon) getValue("ToolIcon"), SwingConstants.NORTH);
				putValue(Action.SMALL_ICON, smallProgressIcon);
				putValue("ToolIcon", progressIcon);
			}
			firePropertyChange(null, null, null);
		}

		/**
		 * Records which component the popup took focus from; actionPerformed compares it with the
		 * clicked button.
		 */
		public void focusGained(FocusEvent e) {
			oppositeComponent = e.getOppositeComponent();
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * Closing the popup clears IsSelected so the toggle button pops back up. The menu is
		 * seeded with the copy operations already queued, each inserted at index 1, so later ones
		 * appear above earlier ones. Only top-level queue entries are added here, while opAdded
		 * also walks children.
		 */
		protected JPopupMenu createMenu() {
			menu = new JPopupMenu();

			menu.addPopupMenuListener(new PopupMenuListener() {

				public void popupMenuCanceled(PopupMenuEvent e) {

				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					putValue("IsSelected", Boolean.FALSE);
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				}

			});

			menu.addFocusListener(this);

			// Fixed 280x32 size so the link row matches the 280-pixel transfer rows.
			JMenuItem showAll = new JMenuItem() {

				@Override
				public Dimension getPreferredSize() {
					Dimension d = super.getPreferredSize();
					d.width = 280;
					d.height = 32;
					return d;
				}

			};
			showAll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			JLabel linkLabel = new JLabel("Show All Transfers");
			showAll.setLayout(new BorderLayout());
			linkLabel.setForeground(Color.blue);
			linkLabel.setFont(new Font(linkLabel.getFont().getName(), Font.BOLD, 10));
			linkLabel.setHorizontalAlignment(SwingConstants.CENTER);
			linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			showAll.add(linkLabel, BorderLayout.CENTER);
			showAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TransfersVirtualTerminal.checkOpen(getVirtualSessionManager(), true);
				}
			});

			menu.add(showAll);

			TransferServiceImpl.getInstance().addListener(this);
			for (Op op : TransferServiceImpl.getInstance().getQueue()) {
				if (op instanceof CopyFile) {
					addTransfer((CopyFile) op);
				}
			}

			return menu;

		}

		/**
		 * The map entry is added immediately. The menu insert runs later on the event thread,
		 * directly below the link, after which the oldest rows beyond the limit are trimmed from
		 * the bottom.
		 */
		private void addTransfer(CopyFile op) {
			final DownloadMenuItem mi = new DownloadMenuItem(op, menu);
			downloadMenuItems.put(op, mi);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					menu.insert(mi, 1);
					trimMenu();
				}
			});
		}

		/**
		 * Removes from the end, where the oldest inserted rows sit.
		 */
		private void trimMenu() {
			while (menu.getComponentCount() > MAX_DOWNLOAD_MENU_ITEMS) {
				menu.remove(menu.getComponentCount() - 1);
			}
		}

		protected void cleanUp() {
			TransferServiceImpl.getInstance().removeListener(this);
		}

		/**
		 * A button click opens the popup under the button unless the popup had just taken focus
		 * from that same button. That case counts as a close: the field is cleared and the menu
		 * stays hidden. Events from other sources hide the menu.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) evt.getSource();
				if (oppositeComponent != null && oppositeComponent == button) {
					oppositeComponent = null;
				} else {
					menu.pack();
					menu.show(button, 0, button.getHeight());
				}
			} else {
				menu.setVisible(false);
			}

		}

		public void opAdded(Op op) {
			addAll(op);
		}

		/**
		 * Walks the operation tree, adding a row for every CopyFile at any depth.
		 */
		private void addAll(Op op) {
			if (op instanceof CopyFile) {
				addTransfer((CopyFile) op);
			}
			if (op.getChildren() != null) {
				for (Op o : op.getChildren()) {
					addAll(o);
				}
			}
		}

		/**
		 * Cancel and error toasts are shown for every file. A success toast is shown only for a
		 * top-level file, so the files in a directory copy stay silent. A directory copy that
		 * completes then reports its child count once, for example "Transfer of 12 complete." for 12 files. An
		 * empty directory copy shows nothing.
		 */
		public void opComplete(Op op) {
			if (op instanceof CopyFile) {
				final DownloadMenuItem mi = downloadMenuItems.get(op);
				if (mi != null) {
					mi.setState();

					if (op.getStatus() == Op.Status.cancelled) {
						Toast.toast(ToastType.WARNING, "UniTTY",
								String.format("Transfer of %s was cancelled.", mi.sourceText));
					} else if (op.getStatus() == Op.Status.error) {
						Toast.toast(ToastType.ERROR, "UniTTY",
								String.format("Transfer of %s failed. ", mi.sourceText)
										+ (op.getError() == null ? "" : (op.getError().getMessage())));
					} else if (op.getParent() == null) {
						Toast.toast(ToastType.INFO, "UniTTY", String.format("Transfer of %s complete.", mi.sourceText));
					}
				}
			} else if (op instanceof CopyToDir) {
				if (op.getParent() == null && op.getStatus() == Op.Status.complete) {
					int size = op.getChildren().size();
					if (size > 0) {
						Toast.toast(ToastType.INFO, "UniTTY", String.format("Transfer of %s complete.", size));
					}
				}
			}
		}

		/**
		 * The row may already be present from addTransfer, so it is inserted only if missing. Its
		 * state is then refreshed through opProgressed.
		 */
		public void opInitialising(Op op) {
			if (op instanceof CopyFile) {
				final DownloadMenuItem mi = downloadMenuItems.get(op);
				if (mi != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// The item may already be in the menu, only insert it if it is missing
							boolean found = false;
							for (int i = 0; i < menu.getComponentCount(); i++) {
								if (menu.getComponent(i).equals(mi)) {
									found = true;
								}
							}
							if (!found) {
								menu.insert(mi, 1);
							}
							trimMenu();
						}
					});
				}
			}
			opProgressed(op);
		}

		public void opProgressed(Op op) {
			if (op instanceof CopyFile) {
				final DownloadMenuItem mi = downloadMenuItems.get(op);
				if (mi != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							/* Update the status */
							mi.setState();
						}
					});
				}
			}
		}

		/**
		 * The map entry is removed at once; the row leaves the menu on the event thread.
		 */
		public void opRemoved(Op op) {
			if (op instanceof CopyFile) {
				final DownloadMenuItem mi = downloadMenuItems.remove(op);
				if (mi != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							menu.remove(mi);
						}
					});
				}
			}
		}

		public void opStarted(Op op) {
			if (op instanceof CopyFile) {
				final DownloadMenuItem mi = downloadMenuItems.get(op);
				if (mi != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							/* Update the status */
							mi.setState();
						}
					});
				}
			}

		}
	}

	/**
	 * Picks a local file to open: the target by default, replaced by the source when the source is
	 * a FileObjectTransferSource on the "file" scheme. Only a completed operation is opened.
	 * Incomplete operations, or no file, cause a beep. True means the desktop opened it, so the
	 * caller closes the popup.
	 */
	public static boolean openOp(AbstractOp op) {
		FileObject fo = op.getTarget();
		if (op.getTarget() != null && op.getTarget().getName().getScheme().equals("file")) {
			fo = op.getTarget();
		}
		if (op.getSource() instanceof FileObjectTransferSource) {
			if (((FileObjectTransferSource) op.getSource()).getFile().getName().getScheme().equals("file")) {
				fo = ((FileObjectTransferSource) op.getSource()).getFile();
			}
		}
		if (fo != null && op.getStatus() == Op.Status.complete) {
			final File file = new File(fo.getName().getPath());

			if (Desktop.isDesktopSupported()) {
				if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
					try {
						Desktop.getDesktop().open(file);
						return true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		return false;
	}

	/**
	 * One popup row for a single file copy: icon, name, progress bar, detail line and one action
	 * button whose action changes with the operation's status.
	 */
	class DownloadMenuItem extends JMenuItem {

		private CopyFile op;
		private JLabel extraLabel;
		private String sourceText;
		private String sourceExtraText;
		private JLabel sourceLabel;
		private JProgressBar progress;
		private Icon mainIcon;
		private ActionButton actionButton;
		private OpenFolderAction openFolderAction;
		private CancelTransferAction cancelTransferAction;
		private RetryTransferAction retryTransferAction;
		private AppAction noAction;
		private JPopupMenu popup;

		public DownloadMenuItem(CopyFile op, JPopupMenu popup) {

			this.op = op;

			this.popup = popup;

			// The text column is capped at 180 pixels wide.
			JPanel info = new JPanel(new BorderLayout(0, 4)) {
				public Dimension getMaximumSize() {
					Dimension d = super.getMaximumSize();
					d.width = 180;
					return d;
				}
			};

			// The description is parsed as a URI to split it into a short name and detail text.
			// For example, host h with path /home/u/file.txt gives name "file.txt" and detail "h -
			// /home/u". A malformed URI keeps the whole description as the name with no detail.
			sourceText = op.getSource().getDescription();
			sourceExtraText = null;
			Icon schemeIcon = null;
			try {
				URI uri = new URI(sourceText);
				String pathText = uri.getPath();
				if (pathText != null) {
					pathText = UriParser.decode(uri.getPath());
				}
				sourceExtraText = uri.getHost();

				// Trailing slashes are stripped but a lone "/" is kept, so a root path shows as
				// "/".
				while (pathText.length() > 1 && pathText.endsWith("/")) {
					pathText = pathText.substring(0, pathText.length() - 1);
				}
				if (pathText.length() > 1) {
					int idx = pathText.lastIndexOf('/');
					sourceText = pathText.substring(idx + 1);
					if (idx > 0) {
						sourceExtraText = sourceExtraText == null ? pathText.substring(0, idx)
								: (sourceExtraText + " - " + pathText.substring(0, idx));
					}
				} else {
					// Root of site
					sourceText = pathText;
				}

				SchemeHandler<? extends ProfileTransport<?>> schemeHandler = ConnectionManager.getInstance()
						.getSchemeHandler(uri.getScheme());
				if (schemeHandler != null && schemeHandler instanceof SshToolsSchemeHandler)
					schemeIcon = ((SshToolsSchemeHandler) schemeHandler).getIcon();
				// With no host or parent path, the scheme handler's description fills the detail
				// line.
				if (sourceExtraText == null || sourceExtraText.length() == 0) {
					if (schemeHandler != null) {
						sourceExtraText = schemeHandler.getDescription();
					}
				}

			} catch (URI.MalformedURIException e) {
			} catch (FileSystemException e) {
				e.printStackTrace();
			}
			sourceLabel = new JLabel(sourceText);
			progress = new JProgressBar(0, 100);
			progress.setStringPainted(true);

			info.setOpaque(false);
			info.add(sourceLabel, BorderLayout.NORTH);

			info.add(progress, BorderLayout.CENTER);

			extraLabel = new JLabel(sourceExtraText);
			info.add(extraLabel, BorderLayout.SOUTH);

			JPanel p = new JPanel(new BorderLayout());
			p.setOpaque(false);
			p.add(info, BorderLayout.CENTER);

			openFolderAction = new OpenFolderAction(op, popup);
			cancelTransferAction = new CancelTransferAction(op, popup);
			retryTransferAction = new RetryTransferAction(op, popup);
			noAction = new AppAction();
			noAction.setEnabled(false);
			actionButton = new ActionButton(noAction, false);
			actionButton.setBorderPainted(false);
			p.add(actionButton, BorderLayout.EAST);

			// The scheme icon, when known, is overlaid in the lower left of the source's large
			// icon.
			mainIcon = op.getSource().getLargeIcon();
			if (schemeIcon != null) {
				mainIcon = new OverlayIcon(schemeIcon, mainIcon, SwingConstants.SOUTH_WEST);
			}

			p.add(new JLabel(mainIcon), BorderLayout.WEST);

			setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			setLayout(new BorderLayout());
			add(p, BorderLayout.CENTER);

			/* Only transfers with a local target can be opened */
			if (op.getTarget() != null && Arrays.asList("local", "file").contains(op.getTarget().getName().getScheme()))
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						open();
					}
				});

			// Sets the first state before the row is shown.
			setState();
		}

		public void open() {
			if (openOp(op)) {
				popup.setVisible(false);
			}
		}

		/**
		 * Four status switches build the row. First the detail line: "Cancelled", the file size,
		 * "Error" with the error message in place of the location, or "Waiting", each joined to
		 * the location. Then progress bar visibility, then a time suffix, then the button. For
		 * example, a running copy reads "<size> - h - /home/u - <time>" with a Cancel button.
		 */
		void setState() {
			String detail = sourceExtraText;

			switch (op.getStatus()) {
			case cancelled:
				detail = prependIfNotNull(detail, "Cancelled");
				break;
			case complete:
			case initialising:
			case running:
				// Completed operations also update the progress values, even though the bar is
				// hidden for them.
				Progress pr = TransferServiceImpl.createProgressForOp(op);
				progress.setValue(pr.getProgress());
				progress.setForeground(pr.getForeground());
				progress.setString(pr.getText());
				detail = prependIfNotNull(detail, FileSizeTableCellRenderer.formatFileSize(op.getLength()));
				break;
			case error:
				// The error line replaces the location text: "Error - message", or "Error" with no
				// message.
				detail = prependIfNotNull(op.getError() == null ? null : op.getError().getMessage(), "Error");
				break;
			default:
				detail = prependIfNotNull(detail, "Waiting");
				break;
			}

			switch (op.getStatus()) {
			case initialising:
			case running:
				progress.setVisible(true);
				break;
			default:
				progress.setVisible(false);
				break;
			}

			switch (op.getStatus()) {
			case cancelled:
			case complete:
			case error:
				// Finished operations get the last activity time; active ones get the time text
				// from the transfer service.
				detail = appendIfNotNull(detail, formatActivity(op.getLastActivity()));
				break;
			case initialising:
			case running:
				detail = appendIfNotNull(detail, TransferServiceImpl.createTimeForOp(op, true, false));
				break;
			default:
				break;
			}

			switch (op.getStatus()) {
			case cancelled:
			case error:
				actionButton.setVisible(true);
				actionButton.setAction(retryTransferAction);
				actionButton.setEnabled(true);
				break;
			case complete:
				actionButton.setVisible(true);
				actionButton.setAction(openFolderAction);
				// The "Open Folder" button needs a local "file", the source or the target.
				if ((op.getSource() instanceof FileObjectTransferSource
						&& ((FileObjectTransferSource) op.getSource()).getFile().getName().getScheme().equals("file"))
						|| (op.getTarget() != null && op.getTarget().getName().getScheme().equals("file"))) {
					actionButton.setEnabled(true);
				} else {
					actionButton.setEnabled(false);
				}
				break;
			case initialising:
			case running:
				actionButton.setVisible(true);
				actionButton.setAction(cancelTransferAction);
				actionButton.setEnabled(true);
				break;
			default:
				actionButton.setVisible(false);
				break;
			}

			extraLabel.setText(detail);
		}

		/**
		 * Shows only the time if the activity was less than a day ago, otherwise only the date.
		 * For example, activity at 10:00 yesterday checked at 09:00 today gives 10:00 today, which
		 * is still after now, so a time is shown.
		 */
		String formatActivity(long lastActivity) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lastActivity);

			Calendar now = Calendar.getInstance();
			Calendar activityEnd = (Calendar) cal.clone();
			activityEnd.add(Calendar.DAY_OF_YEAR, 1);

			if (activityEnd.after(now)) {
				return DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
			}
			return DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
		}

		/**
		 * With null text returns add alone; otherwise add comes first, as in "Waiting - h".
		 */
		String prependIfNotNull(String text, String add) {
			return text == null ? add : add + " - " + text;
		}

		/**
		 * With null text returns add alone; otherwise add comes last, as in "h - 10:00".
		 */
		String appendIfNotNull(String text, String add) {
			return text == null ? add : text + " - " + add;
		}

		/**
		 * Fixed 280x72 so every row has the same size in the popup.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.width = 280;
			d.height = 72;
			return d;
		}
	}

	/**
	 * Menu toggle bound to F12 that splits the view; the panel shares it across sessions.
	 */
	class SplitViewAction extends AbstractAppAction {

		private static final long serialVersionUID = 1L;

		SplitViewAction(boolean split) {
			putValue(Action.NAME, "Split View");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
			putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
			putValue("ToolIcon", new EmptyIcon(24, 24));
			putValue(Action.SHORT_DESCRIPTION, "Split view");
			putValue(Action.LONG_DESCRIPTION, "Split this view");
			putValue("OnMenuBar", true);
			putValue("OnToolBar", false);
			putValue("MenuName", "View");
			putValue("MenuItemGroup", 0);
			putValue("MmenuItemWeight", 10);
			putValue("IsToggleButton", true);
			putValue("IsSelected", split);
			putValue("Shared", true);
		}

		public void actionPerformed(ActionEvent evt) {
			toggleSplitView();
		}
	}

	/**
	 * Menu toggle bound to F9 that shows or hides the sidebar.
	 */
	class SideBarAction extends AbstractAppAction {

		private static final long serialVersionUID = 1L;

		SideBarAction(boolean show) {
			putValue(Action.NAME, "Sidebar");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
			putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
			putValue("ToolIcon", new EmptyIcon(24, 24));
			putValue(Action.SHORT_DESCRIPTION, "Sidebar");
			putValue(Action.LONG_DESCRIPTION, "Show the sidebar");
			putValue("OnMenuBar", true);
			putValue("OnToolBar", false);
			putValue("MenuName", "View");
			putValue("MenuItemGroup", 0);
			putValue("MmenuItemWeight", 15);
			putValue("IsToggleButton", true);
			putValue("IsSelected", show);
		}

		public void actionPerformed(ActionEvent evt) {
			toggleSidebar();
		}
	}

	/**
	 * Menu toggle bound to F7 that shows or hides the details pane.
	 */
	class DetailsAction extends AbstractAppAction {

		private static final long serialVersionUID = 1L;

		DetailsAction(boolean show) {
			putValue(Action.NAME, "Details");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
			putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
			putValue("ToolIcon", new EmptyIcon(24, 24));
			putValue(Action.SHORT_DESCRIPTION, "Details");
			putValue(Action.LONG_DESCRIPTION, "Show details");
			putValue("OnMenuBar", true);
			putValue("OnToolBar", false);
			putValue("MenuName", "View");
			putValue("MenuItemGroup", 0);
			putValue("MmenuItemWeight", 17);
			putValue("IsToggleButton", true);
			putValue("IsSelected", show);
		}

		public void actionPerformed(ActionEvent evt) {
			toggleDetails();
		}
	}

	/**
	 * Chooses the local file the same way as openOp, but regardless of status, and opens its
	 * parent directory in the system file browser. The popup closes only when the open succeeds.
	 */
	class OpenFolderAction extends AbstractAppAction {
		private static final long serialVersionUID = 1L;
		private Op op;
		private JPopupMenu menu;

		OpenFolderAction(Op op, JPopupMenu menu) {
			this.op = op;
			this.menu = menu;
			putValue(NAME, "Open Folder");
			putValue(SMALL_ICON, loadIcon(CarbonIcons.FOLDER, 16));
			putValue("ToolIcon", loadIcon(CarbonIcons.FOLDER, 24));
			putValue(SHORT_DESCRIPTION, "Open selected folder");
			putValue(LONG_DESCRIPTION, "Open selected files' folder with system file browser");
		}

		public void actionPerformed(ActionEvent evt) {
			FileObject fo = op.getTarget();
			if (op.getTarget() != null && op.getTarget().getName().getScheme().equals("file")) {
				fo = op.getTarget();
			}
			if (op.getSource() instanceof FileObjectTransferSource) {
				if (((FileObjectTransferSource) op.getSource()).getFile().getName().getScheme().equals("file")) {
					fo = ((FileObjectTransferSource) op.getSource()).getFile();
				}
			}
			if (fo != null) {
				File file = new File(fo.getName().getPath());
				file = file.getParentFile();
				if (Desktop.isDesktopSupported()) {
					if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
						try {
							Desktop.getDesktop().open(file);
							menu.setVisible(false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels the row's operation and closes the popup.
	 */
	class CancelTransferAction extends AppAction {
		private static final long serialVersionUID = 1L;
		private Op op;
		private JPopupMenu menu;

		CancelTransferAction(Op op, JPopupMenu menu) {
			this.op = op;
			this.menu = menu;
			putValue(NAME, "Cancel");
			putValue(SMALL_ICON, IconStore.getInstance().icon(CarbonIcons.STOP_FILLED, 16));
			putValue("ToolIcon", IconStore.getInstance().icon(CarbonIcons.STOP_FILLED, 24));
			putValue(SHORT_DESCRIPTION, "Cancel transfer");
			putValue(LONG_DESCRIPTION, "Cancel this tranfer");
		}

		public void actionPerformed(ActionEvent evt) {
			op.cancel();
			menu.setVisible(false);
		}
	}

	/**
	 * Retries by queuing the same operation object again with the transfer service, then closes
	 * the popup.
	 */
	class RetryTransferAction extends AppAction {
		private static final long serialVersionUID = 1L;
		private Op op;
		private JPopupMenu menu;

		RetryTransferAction(Op op, JPopupMenu menu) {
			this.op = op;
			this.menu = menu;
			putValue(NAME, "Retry");
			putValue(SMALL_ICON, IconStore.getInstance().icon(CarbonIcons.RESTART, 16));
			putValue("ToolIcon", IconStore.getInstance().icon(CarbonIcons.RESTART, 24));
			putValue(SHORT_DESCRIPTION, "Retry transfer");
			putValue(LONG_DESCRIPTION, "Retry this tranfer");
		}

		public void actionPerformed(ActionEvent evt) {
			TransferServiceImpl.getInstance().addOp(op);
			menu.setVisible(false);
		}
	}

}

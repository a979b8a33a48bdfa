/*
 * A Swing panel that lists one directory of a file transfer transport as VFS FileObjects, and
 * turns downloads, uploads, clipboard pastes and drag-and-drop drops into copy or move operations
 * on a shared transfer service. Directory loads, deletes and copy sorting run one at a time on a
 * single-thread refresh executor, which marks the listing model busy on the event thread around
 * each task. Results reach the model on the event thread. Calls must come in order: init() creates
 * the view, then connect() sets the transport, builds and configures the model and loads the
 * initial directory. The sidebar and details toggles rebuild the layout around the same scroll
 * pane, and the list selection feeds the property pages.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.appframework.ui.XFileChooser;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.unitty.api.UniTTYSessionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.cache.OnCallRefreshFileObject;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Registered as the view's list selection listener and as owner of the clipboard contents it sets,
 * and takes item events from an address selector whose items are path elements or strings.
 */
public class FilePanel extends JPanel implements ItemListener, ClipboardOwner, ListSelectionListener {
	
	/**
	 * Each key holds a split divider position, saved on every move and read back on each rebuild.
	 */
	public static final String PREF_FOLDER_SIDE_PANEL_SPLIT = "shift.folderSidePanelSplit";
	public static final String PREF_DETAILS_PANEL_SPLIT = "shift.detailsPanelSplit";

	/**
	 * Set once by the static block below and never left null: a missing Downloads or Documents
	 * folder falls back to the working directory.
	 */
	static File DEFAULT_DOWNLOAD = null;
	static File DEFAULT_UPLOAD = null;
	
	static {
		try {
			// With user.home set to /home/u and /home/u/Downloads present, DEFAULT_DOWNLOAD
			// becomes that folder; without user.home the search starts from "/".
			File f = new File(System.getProperty("user.home", "/"));
			File d = new File(f, "Downloads");
			if (d.exists() && d.isDirectory()) {
				DEFAULT_DOWNLOAD = d;
			}
			d = new File(f, "Documents");
			if (d.exists() && d.isDirectory()) {
				DEFAULT_UPLOAD = d;
			}
		} catch (Exception e) {
		}
		if (DEFAULT_UPLOAD == null)
			DEFAULT_UPLOAD = new File(".");
		if (DEFAULT_DOWNLOAD == null)
			DEFAULT_DOWNLOAD = new File(".");
	}

	static final Log LOG = LogFactory.getLog(FilePanel.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Relabelled by configureForTransport with the profile URI scheme, for example "Address
	 * sftp:".
	 */
	private JLabel address = new JLabel("Address");
	/**
	 * Replaced each time createView runs and handed to the view's and the folder tree's init, so
	 * both must be initialised after the view they belong to is created.
	 */
	@Deprecated
	private TransferHandler transferHandler;
	private FileView fileView;
	/**
	 * True only while updateAddress runs, so selection events raised by updating the address are
	 * not taken as user navigation.
	 */
	private boolean isUpdating = false;
	/**
	 * An empty string means no folder is remembered yet; downloadFile can also set it to null when
	 * the chosen file has no parent.
	 */
	private String lastDownloadPath = new String();
	private String lastUploadPath = new String();
	private DirectoryListingTableModel model;
	/**
	 * One thread and an unbounded queue, so every refresh task runs alone and in the order it was
	 * submitted.
	 */
	private ThreadPoolExecutor refreshExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	private JScrollPane scrollPane = new JScrollPane();
	private FileTransferTransport transport;
	private FileView.Type viewType = FileView.Type.detailed;
	private UniTTYSessionManager sessionManager;
	private FolderTree folderView;
	/**
	 * Changed only through the show and hide methods, each of which rebuilds the layout when the
	 * value changes.
	 */
	private boolean showSidebar;
	private boolean showDetails;
	/**
	 * Rebuilt by rebuildComponents and walked by valueChanged; empty while the details panel is
	 * hidden.
	 */
	private List<PropertyPage> propertyPages = Collections.emptyList();
	/**
	 * True only while doChangeDirectory moves the folder tree to follow the listing, so the tree's
	 * listener does not navigate again.
	 */
	private boolean selectingFolder;

	/**
	 * Only the layout is set here; init() must run before any method that uses the view.
	 */
	public FilePanel() {
		super(new BorderLayout());
	}

	/**
	 * A closed panel lists nothing more: loads still queued are dropped and its thread ends.
	 */
	public void cleanUp() {
		// Clearing the queue first matters because shutdown alone would still run every queued
		// task; a task already running finishes.
		refreshExecutor.getQueue().clear();
		refreshExecutor.shutdown();
	}

	/**
	 * The transport is stored before the view builds its model from it. The initial load runs
	 * loadDir on the calling thread, so connect must not be called on the event thread when the
	 * transport has an initial file, or loadDir throws IllegalThreadStateException.
	 */
	public void connect(FileTransferTransport transport, UniTTYSessionManager sessionManager) throws FileSystemException {
		configureForTransport(transport);
		this.sessionManager = sessionManager;
		model = fileView.init(transport, transferHandler);
		configureModel();
		loadInitial(transport);
	}

	public void copy() {
		copyToClipboard(false);
	}

	public void cut() {
		copyToClipboard(true);
	}

	/**
	 * Selected folders and all other entries are split apart, then passed to downloadFile with a
	 * target the caller has already chosen.
	 */
	public void downloadTo(File selectedFile) {
		try {
			List<FileObject> remotefiles = new ArrayList<FileObject>();
			List<FileObject> remotedirs = new ArrayList<FileObject>();
			for (FileObject f : fileView.getSelectedFiles()) {
				if (f.getType().equals(FileType.FOLDER)) {
					remotedirs.add(f);
				} else {
					remotefiles.add(f);
				}
			}
			downloadFile(remotefiles, remotedirs, selectedFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			OptionDialog.error(this, "Copy files", "An error occured copying the remote files!", ex);
		}
	}

	public void downloadTo() {
		try {
			List<FileObject> remotefiles = new ArrayList<FileObject>();
			List<FileObject> remotedirs = new ArrayList<FileObject>();
			for (FileObject f : fileView.getSelectedFiles()) {
				if (f.getType().equals(FileType.FOLDER)) {
					remotedirs.add(f);
				} else {
					remotefiles.add(f);
				}
			}
			XFileChooser<File> chooser = XFileChooser.Chooser.create(File.class, new File(System.getProperty("user.home")));
			chooser.setMultiSelectionEnabled(false);
			// The chooser picks a folder when more than one file or any folder is selected, and a
			// single file otherwise. For example, one selected file opens in FILES_ONLY mode with
			// its name filled in.
			boolean dirsOnly =  remotefiles.size() > 1 || remotedirs.size() > 0;
			if (dirsOnly) {
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			} else {
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			if (lastDownloadPath != null && !lastDownloadPath.equals("")) {
				File file = new File(lastDownloadPath);
				if (file.exists()) {
					chooser.setCurrentDirectory(file);
				}
			}
			if (remotefiles.size() == 1) {
				// The suggested local name is the remote base name inside the chooser's current
				// directory, which is the last download folder when that folder still exists.
				chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), remotefiles.get(0).getName().getBaseName()));
			}
			if (chooser.showDialog(this, "Download") == JFileChooser.APPROVE_OPTION) {
				File selectedFile = chooser.getSelectedFile();
				downloadFile(remotefiles, remotedirs, selectedFile);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			OptionDialog.error(this, "Copy files", "An error occured copying the remote files!", ex);
		}
	}

	public List<ActionMenu> getAdditionalActionMenus() {
		return null;
	}

	public List<AppAction> getAdditionalActions() {
		return null;
	}

	public SshToolsConnectionTab<?>[] getAdditionalConnectionTabs() {
		return null;
	}

	public FileTransferTransport getFileTransferTransport() {
		return transport;
	}

	public String getLastDownloadPath() {
		return lastDownloadPath;
	}

	public String getLastUploadPath() {
		return lastUploadPath;
	}

	public FileObject getSelectedFile() {
		return fileView.getSelectedFile();
	}

	public FileView getView() {
		return fileView;
	}

	public FileView.Type getViewType() {
		return viewType;
	}

	/**
	 * Connected only when a transport is set and it reports itself connected.
	 */
	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only selections count, and none made while the address is being updated. A path element
		// navigates to its path, and a plain string is resolved against the current directory.
		if (e.getStateChange() == ItemEvent.SELECTED && !isUpdating) {
			if (e.getItem() instanceof TokenizedPathElement) {
				TokenizedPathElement tokenizedPathElement = (TokenizedPathElement) e.getItem();
				changeDirectory(tokenizedPathElement.path, true);
			} else if (e.getItem() instanceof String) {
				changeDirectory(e.getItem().toString(), true);
			}
		}
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * The paste target is always the directory being listed, and the copy runs through startCopy
	 * on the refresh thread.
	 */
	public void paste() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = clipboard.getContents(this);
		SimpleTransferSource source = new SimpleTransferSource("Clipboard", IconStore.getInstance().icon(CarbonIcons.PASTE, 16),
				IconStore.getInstance().icon(CarbonIcons.PASTE, 24), IconStore.getInstance().icon(CarbonIcons.PASTE, 48));
		try {
			// The flavors are tried in turn: the VFS selection, then a Java file list, then a URI
			// list. Each later one is tried only when the one before throws
			// UnsupportedFlavorException, and a failure on the last is logged by the outer catch.
			try {
				Object data = transferable.getTransferData(VFSFileSelection.FILE_SELECTION_FLAVOR);
				if (data != null) {
					VFSFileSelection selection = (VFSFileSelection) data;
					startCopy(source, selection, model.getCurrentDirectory());
				}
			} catch (UnsupportedFlavorException ufe) {
				try {
					Object data = transferable.getTransferData(DataFlavor.javaFileListFlavor);
					if (data != null) {
						startCopy(source, filesToFileObjects((List<File>) data), model.getCurrentDirectory());
					}
				} catch (UnsupportedFlavorException e2) {
					// Only file: URIs survive urisToFileObjects, so a URI list of other schemes
					// pastes nothing.
					Object data = transferable.getTransferData(VFSFileSelection.URI_LIST_FLAVOR);
					if (data != null) {
						startCopy(source, urisToFileObjects((List<String>) data), model.getCurrentDirectory());
					}
				}
			}

		} catch (Exception e) {
			LOG.error("Failed to paste.", e);
		}
	}

	public void setAvailableActions() {
	}

	public void setLastDownloadPath(String lastDownloadPath) {
		this.lastDownloadPath = lastDownloadPath;
	}

	public void setLastUploadPath(String lastUploadPath) {
		this.lastUploadPath = lastUploadPath;
	}

	/**
	 * Choosing the current type does nothing. Otherwise the selection listener moves to a new
	 * view, and a fresh model is created, given the preference options and shown in the scroll
	 * pane.
	 */
	public void setViewType(FileView.Type type) {
		if (!Objects.equals(type, getViewType())) {
			this.viewType = type;
			if (fileView != null) {
				fileView.removeListSelectionListener(this);
			}
			this.fileView = createView(type);
			this.fileView.addListSelectionListener(this);
			model = fileView.init(transport, transferHandler);
			configureModel();
			scrollPane.setViewportView(this.fileView.getComponent());
			revalidate();
			repaint();
		}
	}

	public void showFileProperties() {
		FileObject selectedFile = getSelectedFile();
		if (selectedFile != null) {
			PropertiesDialog dialog = new PropertiesDialog(this, transport, selectedFile, getTransferService());
			dialog.setVisible(true);
		}
	}

	/**
	 * Chosen entries are split with File.isDirectory and converted through the transport. Any
	 * folder leads to the copy-mode question, while files alone are queued as a non-recursive
	 * copy. The target is always the directory being listed, and the chooser's current directory
	 * is remembered as the next upload start.
	 */
	public void upload() {
		try {
			XFileChooser<File> chooser = XFileChooser.Chooser.create(File.class, new File(System.getProperty("user.home")));
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			if (lastUploadPath != null && !lastUploadPath.equals("")) {
				File file = new File(lastUploadPath);
				if (file.exists()) {
					chooser.setCurrentDirectory(file);
				}
			}
			if (chooser.showDialog(this, "Upload") == JFileChooser.APPROVE_OPTION) {
				File[] files = chooser.getSelectedFiles();
				lastUploadPath = chooser.getCurrentDirectory().getAbsolutePath();
				List<FileObject> localfiles = new ArrayList<>();
				List<FileObject> localdirs = new ArrayList<>();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						localdirs.add(transport.toFileObject(files[i]));
					} else {
						localfiles.add(transport.toFileObject(files[i]));
					}
				}
				// The transfer source is the parent folder of the chooser's selected entry.
				if (localdirs.size() > 0) {
					FileSourceTransferSource source = new FileSourceTransferSource(
							transport
									.toFileObject(localdirs.size() > 0 ? chooser.getSelectedFile().getParentFile() : chooser.getSelectedFile()));
					copyOrSyncToDirectory(source, localdirs, localfiles, model.getCurrentDirectory());
				} else {
					if (localfiles.size() > 0) {
						FileSourceTransferSource source = new FileSourceTransferSource(transport.toFileObject(chooser.getSelectedFile().getParentFile()));
						getTransferService().addOp(new CopyToDir(sessionManager, getTransferService(), transport, source, localdirs, localfiles,
								model.getCurrentDirectory(), false, false));
					}
				}
			}

		} catch (Exception ex) {
			LOG.error("Failed to upload.", ex);
			OptionDialog.error(this, "Copy files", "An error occured copying the remote files!", ex);
		}
	}

	/**
	 * The busy flag is set on the event thread before the task starts and cleared in finally, so a
	 * task that throws still clears it. invokeAndWait makes the executor thread wait for each flag
	 * change. An interrupt or a failure inside the flag update is rethrown unchecked and ends that
	 * task.
	 */
	protected void runRefreshingTask(Runnable r) {
		refreshExecutor.execute(new Runnable() {
			public void run() {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							model.setBusy(true);
						}
					});
					try {
						r.run();
					} finally {
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								model.setBusy(false);
							}
						});
					}
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				} catch (InvocationTargetException ite) {
					throw new RuntimeException(ite);
				}
			}
		});
	}

	/**
	 * The selection is cleared on the calling thread right away, while the load runs later on the
	 * refresh thread. A failure is logged and reported in an error dialog posted to the event
	 * thread.
	 */
	protected void changeDirectory(final FileObject directory, final boolean forwards) {
		fileView.clearSelection();
		setAvailableActions();
		runRefreshingTask(new Runnable() {
			public void run() {
				try {
					doChangeDirectory(directory, forwards);
				} catch (Exception ex) {
					LOG.error(String.format("Failed to change directory to %s", directory), ex);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(FilePanel.this, "Failed to change directory!\n" + ex.getMessage(), "SFTP Browser",
									JOptionPane.ERROR_MESSAGE);
						}
					});
				}
				setAvailableActions();
			}
		});
	}

	/**
	 * Resolves against the current directory, or against the transport root before anything is
	 * listed. For example, "docs" while listing /home/u goes to /home/u/docs. When resolving
	 * fails, only a stack trace is printed and the panel does not navigate.
	 */
	protected void changeDirectory(String directory, boolean forwards) {
		try {
			if (model.getCurrentDirectory() == null) {
				changeDirectory(transport.getRootFile().resolveFile(directory), forwards);
			} else {
				changeDirectory(model.getCurrentDirectory().resolveFile(directory), forwards);
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
	}

	protected void configureForTransport(FileTransferTransport transport) throws FileSystemException {
		this.transport = transport;
		address.setText("Address " + transport.getProfile().getURI().getScheme() + ":");
	}

	/**
	 * A new model starts with the listing options kept as preferences.
	 */
	protected void configureModel() {
		// Without stored preferences, hidden files are hidden, folders sort first and names
		// compare ignoring case.
		model.setShowHiddenFiles(PreferencesStore.getBoolean("shift.hiddenFiles", false));
		model.setFoldersFirst(PreferencesStore.getBoolean("shift.foldersFirst", true));
		model.setCaseSensitive(PreferencesStore.getBoolean("shift.caseSensitive", false));
	}

	/**
	 * Shows dialogs, so it must run on the event thread. The option index picks the flags: 0
	 * Synchronize gives recursive and synchronised, 1 Recurse Copy gives recursive only, and 2
	 * Flat Copy gives neither. For example, Flat Copy queues CopyToDir with false, false.
	 */
	protected void copyOrSyncToDirectory(TransferSource source, final List<FileObject> remotedirs, final List<FileObject> remotefiles,
			FileObject targetDir) throws FileSystemException {
		String msg = "How would you like to download the contents of " + (remotedirs.size() > 1 ? "these directories?" : "this directory?");
		int result = JOptionPane.showOptionDialog(this, msg, "Copy Directory", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				new String[] { "Synchronize", "Recurse Copy", "Flat Copy", "Cancel" }, "Recurse Copy");
		// Cancel has index 3, and closing the dialog returns -1; both queue nothing.
		if (result == 3 || result == -1) {
			return;
		}
		if (result == 0) {

			// The extra confirmation comes only when the target is a folder that already has
			// children, and any answer but Yes queues nothing.
			if (targetDir.getType().equals(FileType.FOLDER) && targetDir.getChildren().length > 0) {
				msg = "The directory you have chosen is not empty!  \nThe synchronize option will clear the contents of this directory!  \n\nAre you sure you wish to proceed?";
				if (JOptionPane.showConfirmDialog(this, msg, "Confirm Synchronize Operation", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		getTransferService().addOp(new CopyToDir(sessionManager, getTransferService(), transport, source, remotedirs, remotefiles, targetDir,
				result == 1 || result == 0, result == 0));
	}

	/**
	 * Names are probed as "New Folder", "New Folder 2", "New Folder 3" and so on. If the first two
	 * exist, "New Folder 3" is created. The folder is created on the calling thread, added
	 * straight to the model, selected, and put into rename.
	 */
	protected void createFolder() {
		try {
			int suffix = 1;
			FileObject folderObj = null;
			while (folderObj == null || folderObj.exists()) {
				folderObj = model.getCurrentDirectory().resolveFile("New Folder" + (suffix == 1 ? "" : " " + suffix) + "/");
				suffix++;
			}
			folderObj.createFolder();
			model.add(folderObj);
			fileView.select(folderObj);
			fileView.renameSelected();
		} catch (Exception ex) {
			OptionDialog.error(this, "SFTP Browser", "Failed to create directory!", ex);
		}
	}
	
	/**
	 * Any type other than tree, detailed or icons gets the names view. Each call also replaces the
	 * panel's transfer handler and reinstalls it on the viewport, so the handler always serves the
	 * newest view.
	 */
	protected FileView createView(FileView.Type type) {
		FileView view;
		switch (type) {
		case tree:
			view = new TreeView();
			break;
		case detailed:
			view = new DetailedView();
			break;
		case icons:
			view = new IconsView();
			break;
		default:
			view = new NamesView();
			break;
		}
		// Drags export the current selection as a VFSFileSelection, allowing copy or move.
		this.transferHandler = new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			protected Transferable createTransferable(JComponent source) {
				return new VFSFileSelection(fileView.getSelectedFiles());
			}

			@Override
			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE;
			}

			@Override
			public boolean canImport(TransferSupport support) {
				DataFlavor[] flavors = support.getDataFlavors();
				LOG.debug("Can import " + support.isDrop() + " : " + Arrays.asList(flavors) + " : ");
				// Only drops are accepted, so a paste that goes through the transfer handler
				// instead of paste() is refused.
				if (!support.isDrop()) {
					return false;
				}
				return VFSFileSelection.supports(support.getDataFlavors());
			}

			@Override
			public boolean importData(final TransferHandler.TransferSupport support) {
				DataFlavor[] flavors = support.getDataFlavors();
				LOG.debug("Import " + support.isDrop() + " : " + Arrays.asList(flavors) + " : ");
				// Each offered flavor is tried in turn. The target is the listed directory, unless
				// the drop point falls on a folder row, in which case that folder is the target.
				// The first flavor that yields a non-empty selection queues the copy and ends the
				// loop.
				for (DataFlavor flavor : flavors) {
					FileObject targetDir = getModel().getCurrentDirectory();
					LOG.debug("Target Dir " + targetDir + " Flavor " + flavors);
					try {
						TransferHandler.DropLocation dropLoc = support.getDropLocation();
						LOG.debug("Drop Loc " + dropLoc);
						Point point = dropLoc.getDropPoint();
						LOG.debug("Drop Point " + dropLoc);
						// The drop point is looked up in the view captured when this handler was
						// created.
						FileObject object = view.fileToAtRow(point);
						if (object != null) {
							LOG.debug("Drop File " + object);
							if (object.isFolder()) {
								targetDir = object;
							}
						}

						VFSFileSelection sel = VFSFileSelection.create(transport, flavor, support.getTransferable());
						if (sel != null) {
							/* Drop files that are already in the target directory */
							Iterator<FileObject> fit = sel.iterator();
							while (fit.hasNext()) {
								FileObject f = fit.next();
								try {
									// Entries whose parent is the target, by object or by path,
									// are removed. For example, dragging /a/x.txt onto a listing
									// of /a copies nothing. An entry whose parent cannot be read
									// is removed too.
									if (targetDir.equals(f.getParent()) || targetDir.getName().getPath().equals(f.getParent().getName().getPath())) {
										fit.remove();
									}
								} catch (FileSystemException fse) {
									fit.remove();
								}
							}

							// When every entry is filtered out, only a warning is logged and the
							// next flavor is tried.
							if (!sel.isEmpty()) {
								startCopy(new SimpleTransferSource("Drag and Drop", IconStore.getInstance().icon(CarbonIcons.APPLICATION, 16),
										IconStore.getInstance().icon(CarbonIcons.APPLICATION, 24),
										IconStore.getInstance().icon(CarbonIcons.APPLICATION, 48)), sel, targetDir);
								return false;
							} else {
								LOG.warn("Nothing to copy to.");
							}
						}
					} catch (FileSystemException fse) {
						LOG.error("Failed to use flavor " + flavors, fse);
					}
				}
				return false;
			}
		};
		// Drops below the last row, or into an empty folder, land on the viewport.
		scrollPane.getViewport().setTransferHandler(transferHandler);
		// The view's own cut, copy and paste keys do what the Edit menu's do.
		Map<String, Runnable> keys = Map.of("cut", this::cut, "copy", this::copy, "paste", this::paste);
		keys.forEach((key, run) -> view.getComponent().getActionMap().put(key, new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				run.run();
			}
		}));
		return view;
	}
	
	/**
	 * Runs on the refresh thread. The address and folder tree follow the requested directory in
	 * finally, so they still move when listing it fails, in which case loadDir has already shown
	 * it as empty.
	 */
	protected void doChangeDirectory(final FileObject directory, final boolean forwards) throws IOException {
		try {
			loadDir(directory);
		} finally {
			updateAddress(directory);
			if(folderView != null) {
				// The flag stays set only while the tree is moved programmatically, and is reset
				// even if that move throws.
				selectingFolder = true;
				try {
					folderView.setSelectedFile(directory);
				} finally {
					selectingFolder = false;
				}
			}
		}
	}
	
	/**
	 * A hook for subclasses, called with isUpdating set; it does nothing here.
	 */
	protected void doUpdateAddress(FileObject file) {
	}

	/**
	 * The chosen local target decides the transfer. One file and no folders gives a single file
	 * copy, and many files and no folders give a flat copy into the target. Any folder, or an
	 * empty selection, goes to the copy-mode question.
	 */
	protected void downloadFile(List<FileObject> remotefiles, List<FileObject> remotedirs, File selectedFile) throws FileSystemException {
		// A chosen folder is remembered itself, while a chosen file remembers its parent, or null
		// when it has none.
		lastDownloadPath = selectedFile.isDirectory() ? selectedFile.getAbsolutePath()
				: (selectedFile.getParentFile() == null ? null : selectedFile.getParentFile().getAbsolutePath());
		// With one remote a.txt and ~/Downloads chosen as a folder, the copy goes to
		// ~/Downloads/a.txt; a chosen plain path is used as the destination name as it stands.
		if (remotefiles.size() == 1 && remotedirs.size() == 0) {
			getTransferService().addOp(new CopyFile(getTransferService(), null, remotefiles.get(0),
					selectedFile.isDirectory() ? VFS.getManager().resolveFile(selectedFile.getAbsolutePath())
							.resolveFile(remotefiles.get(0).getName().getBaseName())
							: VFS.getManager().resolveFile(selectedFile.getAbsolutePath()),
					transport));
		} else if (remotefiles.size() > 0 && remotedirs.size() == 0) {
			getTransferService().addOp(
					new CopyToDir(sessionManager, getTransferService(), transport, new FileObjectTransferSource(model.getCurrentDirectory(), transport),
							remotedirs, remotefiles, VFS.getManager().resolveFile(selectedFile.getAbsolutePath()), false, false));
		} else {
			copyOrSyncToDirectory(new FileObjectTransferSource(model.getCurrentDirectory(), transport), remotedirs, remotefiles,
					transport.toFileObject(selectedFile));
		}
	}

	protected DirectoryListingTableModel getModel() {
		return model;
	}

	protected JScrollPane getScrollPane() {
		return scrollPane;
	}

	protected TransferService getTransferService() {
		return TransferServiceImpl.getInstance();
	}

	/**
	 * The layout nests outward: the scroll pane, then a details split with the listing on the left
	 * and the pages on the right, then a sidebar split with the folder tree on the left. Each
	 * split restores its divider from preferences (400 and 200 when unset) and saves every move.
	 * The pages start on the current selection, which may be null.
	 */
	protected void rebuildComponents() {
		this.invalidate();
		this.removeAll();
		JComponent component = scrollPane;
		if (showDetails) {
			FileObject sel = getSelectedFile();
			/* Build information pages */
			propertyPages = new ArrayList<>();
			// One factory's page is shown directly, several get one tab each, and none shows a
			// plain label. A page that fails adds an Error tab and stops any further tabs.
			PropertyPageFactory[] facts = transport.getPropertyPageFactories();
			JComponent right = null;
			if (facts.length > 1) {
				JTabbedPane tabs = new JTabbedPane();
				try {
					for (PropertyPageFactory pf : facts) {
						PropertyPage p = pf.createPage();
						propertyPages.add(p);
						tabs.addTab(p.getName(), createPropertyComponent(sel, p));
					}
				} catch (Exception fse) {
					LOG.error("Failed to load properties.", fse);
					tabs.addTab("Error", new JLabel("Failed to load properties." + fse.getMessage()));
				}
				right = tabs;
			} else if (facts.length == 0) {
				right = new JLabel("No more information.");
			} else {
				PropertyPage p = facts[0].createPage();
				propertyPages.add(p);
				try {
					right = createPropertyComponent(sel, p);
				} catch (Exception fse) {
					LOG.error("Failed to load properties.", fse);
					right = new JLabel("Failed to load properties." + fse.getMessage());
				}
			}
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, component, right);
			split.setDividerLocation(PreferencesStore.getInt(PREF_DETAILS_PANEL_SPLIT, 400));
			split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
					evt -> PreferencesStore.putInt(PREF_DETAILS_PANEL_SPLIT, ((Number) evt.getNewValue()).intValue()));
			split.setOneTouchExpandable(true);
			component = split;
		} else {
			propertyPages = Collections.emptyList();
		}
		if (showSidebar) {
			// A new tree is built on each rebuild, using the same hidden-files preference as the
			// listing and sharing its model.
			folderView = new FolderTree(false);
			folderView.setShowHidden(PreferencesStore.getBoolean("shift.hiddenFiles", false));
			folderView.init(transport, transferHandler, model);

			try {
				// The tree starts at the listed directory, or at the transport's initial file
				// before anything is listed; a failure leaves it with nothing selected.
				folderView.setSelectedFile(model == null || model.getCurrentDirectory() == null ? transport.getInitialFile()
						: model.getCurrentDirectory());
			} catch (FileSystemException e1) {
			}
			folderView.getSelectionModel().addTreeSelectionListener(evt -> {
				// Only the user's selections navigate, not the tree following the listing.
				if (!selectingFolder)
					changeDirectory(folderView.getSelectedFile(), true);
			});

			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(folderView), component);
			split.setDividerLocation(PreferencesStore.getInt(PREF_FOLDER_SIDE_PANEL_SPLIT, 200));
			split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
					evt -> PreferencesStore.putInt(PREF_FOLDER_SIDE_PANEL_SPLIT, ((Number) evt.getNewValue()).intValue()));
			split.setOneTouchExpandable(true);
			component = split;
		}
		add(component, BorderLayout.CENTER);
		validate();
		repaint();
	}

	/**
	 * The page receives the file before its icon and component are read.
	 */
	protected JComponent createPropertyComponent(FileObject sel, PropertyPage p) throws FileSystemException {
		p.setFile(sel);
		Icon icon = p.getIcon();
		// Without an icon there is one growing column; with one, the icon sits in a narrow
		// top-aligned column before the page.
		JPanel panel = new JPanel(new MigLayout("", icon == null ? "[fill, grow]" : "[][fill, grow]", "[al top, fill, grow]"));
		if (icon != null) {
			JLabel iconLabel = new JLabel(icon);
			iconLabel.setVerticalAlignment(SwingConstants.TOP);
			panel.add(iconLabel, "ay top");
		}
		panel.add(p.getComponent());
		return panel;
	}

	/**
	 * The show and hide methods rebuild only when the flag really changes, so repeated calls cost
	 * nothing.
	 */
	protected void showSidebar() {
		if (!showSidebar) {
			showSidebar = true;
			rebuildComponents();
		}
	}

	protected void showDetails() {
		if (!showDetails) {
			showDetails = true;
			rebuildComponents();
		}
	}

	protected void hideSidebar() {
		if (showSidebar) {
			showSidebar = false;
			rebuildComponents();
		}
	}

	protected void hideDetails() {
		if (showDetails) {
			showDetails = false;
			rebuildComponents();
		}
	}

	/**
	 * Must run once before connect; it builds a view of the current type (detailed unless
	 * changed), listens to its selection and places it in the scroll pane.
	 */
	protected void init() {
		fileView = createView(viewType);
		fileView.addListSelectionListener(this);
		scrollPane.setViewportView(fileView.getComponent());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * The directory is wrapped in an OnCallRefreshFileObject, which refreshes the file before each
	 * call, so the listing is read fresh.
	 */
	protected void load(final FileObject dir) {
		runRefreshingTask(new Runnable() {
			public void run() {
				try {
					loadDir(new OnCallRefreshFileObject(dir));
				} catch (Exception ex) {
					// A listing cut short by closing the session is no error to show
					if (transport.isConnected())
						OptionDialog.error(FilePanel.this, "Refresh", "Failed to refresh file list.", ex);
				}
			}
		});
	}

	/**
	 * Must run off the event thread for any non-null directory. A null directory loads the model
	 * with a null listing. If listing fails, the model is shown the directory as empty before the
	 * exception is rethrown, and the cursor is restored in every case.
	 */
	protected void loadDir(FileObject dir) throws FileSystemException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			FileObject[] children = null;
			if (dir != null) {
				// The check rejects the event thread before any children are read.
				if (SwingUtilities.isEventDispatchThread()) {
					throw new IllegalThreadStateException(
							"Cannot load the directory from the event dispatch thread, it will slow the UI down.");
				} else {
					children = dir.getChildren();
				}
			}

			if (children != null) {
				/* initial attach */
				for (FileObject c : children) {
					// Reading each plain file's size happens here on the loading thread; a failure
					// is only logged, and the file stays in the listing.
					if (FileType.FILE.equals(c.getType())) {
						try {
							@SuppressWarnings("unused")
							long size = c.getContent().getSize();
						} catch (FileSystemException fse) {
							LOG.debug("Error on initial attachment.", fse);
						}
					}
				}

			}

			loadModelChildren(dir, children);
		} catch (FileSystemException fse) {
			loadModelChildren(dir, new FileObject[0]);
			throw fse;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * The model is changed only on the event thread: directly when already there, otherwise posted
	 * there. A model not yet created is skipped.
	 */
	protected void loadModelChildren(final FileObject dir, final FileObject[] fChildren) {
		if (SwingUtilities.isEventDispatchThread()) {
			if (model != null) {
				model.load(dir, fChildren);
			}
			setAvailableActions();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (model != null) {
						model.load(dir, fChildren);
					}
					setAvailableActions();
				}
			});
		}
	}

	/**
	 * A transport without an initial file leaves the listing empty.
	 */
	protected void loadInitial(FileTransferTransport transport) throws FileSystemException {
		FileObject initialFile = transport.getInitialFile();
		if (initialFile != null) {
			loadDir(initialFile);
		}
	}

	/**
	 * At the top of the tree the parent is null, so the panel beeps instead of moving; a failure
	 * reading the parent is ignored.
	 */
	protected void moveToParent() {
		try {
			FileObject parent = model.getCurrentDirectory().getParent();
			if (parent != null) {
				changeDirectory(parent, true);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The directory's cached state is refreshed on the calling thread, and the reload is queued
	 * even when that refresh fails.
	 */
	protected void refresh() {
		FileObject currentDirectory = model.getCurrentDirectory();
		if (currentDirectory != null) {
			try {
				currentDirectory.refresh();
			} catch (Exception ex) {
				OptionDialog.error(this, "Error", "Failed to refresh.", ex);
			}
			load(currentDirectory);
		}
	}

	/**
	 * Nothing happens with no selection. The confirmation text names folders when the selection
	 * holds any, and deletion runs on the refresh thread after the user answers Yes.
	 */
	protected void removeSelected() {
		try {
			if (fileView.getSelectionCount() == 1) {
				final FileObject file = getSelectedFile();
				String message;
				if (file.getType().equals(FileType.FOLDER)) {
					message = "Are you sure you wish to remove the selected folder and all its contents?";
				} else {
					message = "Are you sure you wish to remove this file?";
				}
				if (JOptionPane.showConfirmDialog(this, message, "Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					runRefreshingTask(new Runnable() {
						public void run() {
							try {
								// AllFileSelector deletes the file and, for a folder, everything
								// beneath it.
								file.delete(new AllFileSelector());
							} catch (Exception ex) {
								OptionDialog.error(FilePanel.this, "Error", "Failed to delete file. ",  ex);
							}
						}
					});
				}
			} else if (fileView.getSelectionCount() > 1) {
				boolean containsFolder = false;
				final FileObject[] sel = fileView.getSelectedFiles();
				for (FileObject f : sel) {
					if (f.getType().equals(FileType.FOLDER)) {
						containsFolder = true;
						break;
					}
				}
				String message;
				if (containsFolder) {
					message = "Are you sure you wish to delete these " + String.valueOf(fileView.getSelectionCount())
							+ " items and their contents?";
				} else {
					message = "Are you sure you wish to delete these " + String.valueOf(fileView.getSelectionCount()) + " items?";
				}
				if (JOptionPane.showConfirmDialog(this, message, "Confirm Multiple File Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					runRefreshingTask(new Runnable() {
						public void run() {
							try {
								// The first failure stops the loop, so entries already deleted
								// stay deleted and later ones are left.
								for (FileObject f : sel)
									f.delete(new AllFileSelector());
							} catch (Exception ex) {
								OptionDialog.error(FilePanel.this, "Error", "Failed to delete file. ", ex);
							}
						}
					});
				}
			}
		} catch (Exception ex) {
			OptionDialog.error(this, "Error", "Failed to delete file. ", ex);
		}
	}

	protected void rename() {
		fileView.renameSelected();
	}

	protected void selectionChanged(ListSelectionEvent evt) {
	}

	/**
	 * The flag brackets the hook, and subclasses change the hook, not this method.
	 */
	protected final void updateAddress(FileObject file) {
		isUpdating = true;
		doUpdateAddress(file);
		isUpdating = false;
	}

	interface FileSelectModel {
		FileObject[] getSelection();
	}

	/**
	 * Conversion goes through the file system manager of the listed directory, so a directory must
	 * be listed first.
	 */
	List<FileObject> filesToFileObjects(List<File> files) throws FileSystemException {
		List<FileObject> fileObjects = new ArrayList<>(files.size());
		for(File f : files) {
			fileObjects.add(model.getCurrentDirectory().getFileSystem().getFileSystemManager().toFileObject(f));
		}
		return fileObjects;
	}

	List<FileObject> urisToFileObjects(List<String> files) throws FileSystemException {
		List<FileObject> fileObjects = new ArrayList<>(files.size());
		for(String f : files) {
			if(f.startsWith("file:"))
				fileObjects.add(model.getCurrentDirectory().getFileSystem().getFileSystemManager().resolveFile(f));
		}
		return fileObjects;
	}

	/**
	 * itemStateChanged navigates to path, and toString shows path as well.
	 */
	class TokenizedPathElement {
		String name;
		String path;

		TokenizedPathElement(String name, String path) {
			this.name = name;
			this.path = path;
		}

		public String toString() {
			return path;
		}
	}

	/**
	 * The cut flag rides on the selection. Nothing is removed now; a later paste turns a cut into
	 * a move.
	 */
	private void copyToClipboard(boolean cut) {
		VFSFileSelection sel = new VFSFileSelection(cut);
		for (FileObject file : fileView.getSelectedFiles()) {
			sel.add(file);
		}

		// The panel becomes clipboard owner, and it does nothing when ownership is lost.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, this);
	}

	/**
	 * Files are sorted by type on the refresh thread. Entries that are neither FILE nor FOLDER are
	 * skipped. Folders lead to the copy-mode question, asked on the event thread, and files alone
	 * to a flat copy.
	 */
	private void startCopy(SimpleTransferSource source, final Collection<FileObject> files, final FileObject target) {
		runRefreshingTask(new Runnable() {
			public void run() {
				List<FileObject> localfiles = new ArrayList<FileObject>();
				List<FileObject> localdirs = new ArrayList<FileObject>();
				try {
					for (FileObject file : files) {
						if (file.getType().equals(FileType.FILE)) {
							localfiles.add(file);
						} else if (file.getType().equals(FileType.FOLDER)) {
							localdirs.add(file);
						}
					}
					// A cut selection is moved recursively without asking, whatever mix of files
					// and folders it holds.
					if (files instanceof VFSFileSelection && ((VFSFileSelection) files).isCut()) {
						// Cut files are moved, folders with all they hold.
						CopyToDir move = new CopyToDir(sessionManager, getTransferService(), transport, source, localdirs, localfiles,
								target, true, false);
						move.setMove(true);
						getTransferService().addOp(move);
					} else if (localdirs.size() > 0) {
						// The copy mode question is a dialog, so it is asked on the event thread.
						SwingUtilities.invokeLater(() -> {
							try {
								copyOrSyncToDirectory(source, localdirs, localfiles, target);
							} catch (FileSystemException e) {
								LOG.error("Failed to copy files.", e);
							}
						});
					} else {
						// Files without folders become a flat copy, and an empty selection queues
						// nothing.
						if (localfiles.size() > 0) {
							getTransferService().addOp(new CopyToDir(sessionManager, getTransferService(), transport, source, localdirs, localfiles,
									target, false, false));
						}
					}
				} catch (FileSystemException e) {
					LOG.error("Failed to copy files.", e);
				}
			}
		});

	}

	/* Keeps the property pages in step with the selected file */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Each page gets the new selection, which can be null when nothing is selected.
		FileObject sel = getSelectedFile();
		for(PropertyPage pp : propertyPages) {
			// A page that fails is skipped silently, so the others still update.
			try {
				pp.setFile(sel);
			} catch (FileSystemException e1) {
			}
		}
	}

}

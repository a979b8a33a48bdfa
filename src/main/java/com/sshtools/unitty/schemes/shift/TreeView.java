/*
 * Shows the current folder as a tree built on an IconsModel. The model loads and filters the
 * listing, the root node takes its top-level children from the model's rows, and deeper folders
 * list themselves through FolderTreeNode. Any change to the model's list rebuilds the tree, and a
 * hidden-file change goes to both the tree and the model. Double-click and Enter fire a "selected"
 * action to the listeners. List selection listeners are wrapped as tree selection listeners and
 * kept in a map so they can be removed. The tree shows content only after init is given a
 * transport.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.OptionDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

/**
 * Shows the current folder as a tree whose top level holds the listing's files, in the model's
 * order and filter, with folders that expand in place.
 */
public class TreeView implements FileView {

	/**
	 * Holds the action listeners that fireActionPerformed notifies.
	 */
	private EventListenerList listeners = new EventListenerList();
	/**
	 * Maps each list listener to its tree wrapper so removeListSelectionListener can find the
	 * wrapper to detach.
	 */
	private Map<ListSelectionListener, TreeSelectionListener> selectionListeners = new HashMap<>();
	/**
	 * Null until init receives a transport; rebuild does nothing while it is null.
	 */
	private FileTransferTransport transport;
	/**
	 * createRoot is overridden so the top level lists the model's rows, in the model's order and
	 * filter, rather than reading the folder directly.
	 */
	private FolderTree tree = new FolderTree(true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected FolderTreeNode createRoot(FileTransferTransport transport) {
			// Falls back to the transport's initial file while the model has no current folder
			// yet.
			FileObject dir = model.getCurrentDirectory();
			return new FolderTreeNode(dir == null ? transport.getInitialFile() : dir, null, true, isShowHidden()) {
				// Built from the model on first request and then kept for the life of this root
				// node.
				private Vector<AbstractFileTreeNode> top;

				@Override
				protected Vector<AbstractFileTreeNode> getChildren() {
					if (top == null) {
						top = new Vector<>();
						for (int i = 0; i < model.getRowCount(); i++) {
							FileObject f = model.getFileAt(i);
							// Folders become expandable nodes and everything else becomes a leaf;
							// a file whose type cannot be read counts as a plain file.
							top.add(isFolder(f) ? new FolderTreeNode(f, this, true, isShowHidden()) : new FileTreeNode(f, this));
						}
					}
					return top;
				}
			};
		}
	};
	/**
	 * A hidden-file change is set on the tree before the model, so the filter for expanded folders
	 * matches the model's filter.
	 */
	private IconsModel model = new IconsModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public void setShowHiddenFiles(boolean hidden) {
			tree.setShowHidden(hidden);
			super.setShowHiddenFiles(hidden);
		}
	};

	public TreeView() {
		// The root is the current folder itself, so it is hidden and its children appear as
		// top-level rows with handles.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// A toggle click count of 0 stops double-click from expanding a folder, so a double-click
		// only fires the selected action.
		tree.setToggleClickCount(0);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					fireActionPerformed();
			}
		});
		// Enter does the same as a double-click while the tree has focus.
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selected");
		tree.getActionMap().put("selected", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				fireActionPerformed();
			}
		});
		// Every add, remove or change in the listing rebuilds the whole tree.
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				rebuild();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				rebuild();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				rebuild();
			}
		});
	}

	@Override
	public DirectoryListingTableModel init(FileTransferTransport transport, TransferHandler transferHandler) {
		this.transport = transport;
		// The model is initialised even with a null transport; the tree is set up only once a
		// transport exists.
		model.init(transport);
		if (transport != null)
			tree.init(transport, transferHandler, model);
		return model;
	}

	@Override
	public JComponent getComponent() {
		return tree;
	}

	@Override
	public FileObject getSelectedFile() {
		// Uses the lowest selected row, which is the topmost selected entry and not necessarily
		// the one picked first.
		int row = tree.getMinSelectionRow();
		return row == -1 ? null : fileOf(tree.getPathForRow(row));
	}

	@Override
	public FileObject[] getSelectedFiles() {
		List<FileObject> files = new ArrayList<>();
		// The rows may be null when nothing is selected and are not in row order, so they are
		// sorted to give the files top to bottom.
		int[] rows = tree.getSelectionRows();
		if (rows != null) {
			Arrays.sort(rows);
			for (int row : rows)
				files.add(fileOf(tree.getPathForRow(row)));
		}
		return files.toArray(new FileObject[0]);
	}

	@Override
	public int getSelectionCount() {
		return tree.getSelectionCount();
	}

	@Override
	public int getSelectedRow() {
		return tree.getMinSelectionRow();
	}

	/**
	 * Adds a shown row holding the file to the selection. A file not shown is ignored.
	 */
	@Override
	public void select(FileObject file) {
		// Searches only rows currently shown, so a file inside a collapsed folder is not found;
		// file must not be null.
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			if (file.equals(fileOf(path))) {
				tree.addSelectionPath(path);
				tree.scrollPathToVisible(path);
				return;
			}
		}
	}

	@Override
	public void selectRow(int row) {
		// Adds the row to the selection rather than replacing the selection.
		tree.addSelectionRow(row);
	}

	@Override
	public void clearSelection() {
		tree.clearSelection();
	}

	/**
	 * Asks for the new name. An unchanged name does nothing, and an existing target is refused.
	 */
	@Override
	public void renameSelected() {
		FileObject oldFile = getSelectedFile();
		if (oldFile == null)
			return;
		// The prompt starts with the current base name, and Cancel returns null, which ends the
		// rename.
		String name = JOptionPane.showInputDialog(tree, "New name", oldFile.getName().getBaseName());
		if (name == null)
			return;
		try {
			// The new name resolves against the old file's parent, e.g. "b.txt" for /x/a.txt
			// targets /x/b.txt.
			FileObject newFile = oldFile.getParent().resolveFile(name);
			if (oldFile.equals(newFile))
				return;
			// An existing target stops the rename with the VFS rename-dest-exists message key,
			// shown by the error dialog below.
			if (newFile.exists())
				throw new FileSystemException("vfs.provider/rename-dest-exists.error", newFile);
			// The model is updated around the move so the listing shows the new name without a
			// reload.
			model.remove(oldFile);
			oldFile.moveTo(newFile);
			model.add(newFile);
			// The selection is cleared, then the renamed file is found among the shown rows and
			// selected.
			clearSelection();
			select(newFile);
		} catch (Exception ex) {
			OptionDialog.error(tree, "Error", "Failed to rename!", ex);
		}
	}

	@Override
	public FileObject fileToAtRow(Point point) {
		// A point that is on no row gives null.
		TreePath path = tree.getPathForLocation(point.x, point.y);
		return path == null ? null : fileOf(path);
	}

	@Override
	public void addActionListener(ActionListener actionListener) {
		listeners.add(ActionListener.class, actionListener);
	}

	@Override
	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(ActionListener.class, actionListener);
	}

	@Override
	public void addListSelectionListener(ListSelectionListener listSelectionListener) {
		// Each tree selection change is reported as a change over rows 0 to the last (0 when the
		// tree is empty), because tree events do not map to single list indexes.
		TreeSelectionListener l = e -> listSelectionListener.valueChanged(new ListSelectionEvent(this, 0,
				Math.max(0, tree.getRowCount() - 1), false));
		selectionListeners.put(listSelectionListener, l);
		tree.addTreeSelectionListener(l);
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
		// For a listener that was never added, the lookup gives null and nothing is removed.
		TreeSelectionListener l = selectionListeners.remove(listSelectionListener);
		if (l != null)
			tree.removeTreeSelectionListener(l);
	}

	/**
	 * The tree view keeps no preferences under the key.
	 */
	@Override
	public void savePreferences(String key) {
	}

	@Override
	public void restorePreferences(String key) {
	}

	@Override
	public Type getType() {
		return Type.tree;
	}

	private void rebuild() {
		// Refreshes the tree by re-applying its current show-hidden setting; skipped until a
		// transport has been set.
		if (transport != null)
			tree.setShowHidden(tree.isShowHidden());
	}

	private void fireActionPerformed() {
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected");
		ActionListener[] l = listeners.getListeners(ActionListener.class);
		// Listeners are called from last added to first, the usual Swing order for
		// EventListenerList.
		for (int i = l.length - 1; i >= 0; i--)
			l[i].actionPerformed(evt);
	}

	private static FileObject fileOf(TreePath path) {
		// The cast relies on every node in this tree being an AbstractFileTreeNode.
		return ((AbstractFileTreeNode) path.getLastPathComponent()).file;
	}

	private static boolean isFolder(FileObject file) {
		try {
			// Only the FOLDER type counts; FILE_OR_FOLDER, or a failure to read the type, gives
			// false.
			return file.getType() == FileType.FOLDER;
		} catch (FileSystemException e) {
			return false;
		}
	}
}

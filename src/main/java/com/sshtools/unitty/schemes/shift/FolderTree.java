/*
 * A Swing tree that shows a transport's file system as folder nodes, rooted at the transport's
 * initial file. It can also list plain files and hidden entries. init must run before the tree is
 * used: it stores the transport, builds the root, and sets up rendering and drag-and-drop through
 * the given transfer handler. setSelectedFile either re-roots the tree at an ancestor of the
 * current root, or walks down from the root matching child nodes by file to select and reveal the
 * target.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class FolderTree extends JTree {

	private boolean showFiles;
	private boolean showHidden;
	private FolderTreeNode root;
	private FileTransferTransport transport;

	public FolderTree(boolean showFiles) {
		// Starts with an empty tree; init later installs the real model.
		super(new Object[0]);
		this.showFiles = showFiles;
	}

	public boolean isShowHidden() {
		return showHidden;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
		// Before init the root is null, so only the flag is stored and createRoot picks it up
		// later. Afterwards the tree is rebuilt from the transport's initial file, which discards
		// any root set by setSelectedFile.
		if (root != null) {
			((DefaultTreeModel) getModel()).setRoot(root = createRoot(transport));
		}
	}

	public void init(final FileTransferTransport transport, TransferHandler transferHandler, DirectoryListingTableModel model) {

		this.transport = transport;
		setModel(new DefaultTreeModel(root = createRoot(transport)));
		setCellRenderer(new FileNameTreeCellRenderer(transport));
		setDragEnabled(true);
		setDropMode(DropMode.ON);
		setTransferHandler(transferHandler);
		setVisible(true);

		// Rows are 20 pixels high when the small-icons preference is on, otherwise 28.
		setRowHeight(PreferencesStore.getBoolean("apps.toolBar.smallIcons", false) ? 20 : 28);
	}

	protected FolderTreeNode createRoot(FileTransferTransport transport) {
		return new FolderTreeNode(transport.getInitialFile(), null, showFiles, showHidden);
	}

	public FileObject getSelectedFile() {
		TreePath sel = getSelectionPath();
		FileObject fileObject = sel == null ? null : ((AbstractFileTreeNode) sel.getLastPathComponent()).file;
		// Falls back to the initial file when nothing is selected or the selected node has no
		// file.
		return fileObject == null ? transport.getInitialFile() : fileObject;
	}

	public void setSelectedFile(FileObject file) throws FileSystemException {
		/*
		 * If the file is an ancestor of the current root, it becomes the new
		 * root
		 */
		FileObject rootFile = root.file;
		// A file equal to the current root skips this and ends with the root alone selected. A
		// strict ancestor becomes the new root, and the method returns without selecting anything.
		if (!file.equals(rootFile)) {
			while (rootFile != null) {
				if (rootFile.equals(file)) {
					/* In this case, we just set the root node to the file */
					setModel(new DefaultTreeModel(root = new FolderTreeNode(file, null, showFiles, showHidden)));
					return;
				} else
					rootFile = rootFile.getParent();
			}
		}

		/* Build a path to the file that we want to now select */
		List<FileObject> fobPath = new ArrayList<>();
		FileObject f = file;
		// Collects the chain from just below the root down to the file. For root /home and file
		// /home/a/b this gives [/home/a, /home/a/b]. If the file is not under the root, the walk
		// runs to the file system top and the first lookup below fails.
		while (f != null && !f.equals(root.file)) {
			fobPath.add(0, f);
			f = f.getParent();
		}
		List<Object> path = new ArrayList<>();
		path.add(root);

		/* Now get tree nodes */
		AbstractFileTreeNode node = root;
		while (!fobPath.isEmpty()) {
			FileObject lookingFor = fobPath.get(0);
			// Asking the model for the child count makes a folder node list its children on first
			// use.
			int childCount = getModel().getChildCount(node);
			AbstractFileTreeNode found = null;
			// The loop does not stop at a match, so if two children share a file, the last one is
			// used.
			for (int i = 0; i < childCount; i++) {
				AbstractFileTreeNode child = (AbstractFileTreeNode) getModel().getChild(node, i);
				if (child.file.equals(lookingFor)) {
					found = child;
				}
			}
			// A missing step leaves the current selection unchanged.
			if (found == null)
				return;
			path.add(found);
			node = found;
			fobPath.remove(0);
		}
		final TreePath spath = new TreePath(path.toArray(new Object[0]));
		setSelectionPath(spath);

		// Scrolling is queued on the event thread so it runs after the selection change has been
		// processed.
		SwingUtilities.invokeLater(() -> scrollPathToVisible(spath));

	}

}

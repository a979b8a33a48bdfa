/*
 * A tree node for a folder that lists its children from the file system on first request and
 * caches them. Subfolders become FolderTreeNodes carrying the same show-files and show-hidden
 * flags. Other entries become FileTreeNodes only when files are shown, and hidden entries are
 * skipped unless hidden files are shown. The cache is never refreshed, so a new listing needs a
 * new node.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class FolderTreeNode extends AbstractFileTreeNode {

	static final Log log = LogFactory.getLog(TransferServiceImpl.class);

	private boolean showFiles;
	private Vector<AbstractFileTreeNode> children;
	private boolean showHidden;
	
	public FolderTreeNode(FileObject file, TreeNode parent) {
		// Defaults to showing files and hiding hidden entries.
		this(file, parent, true, false);
	}
	
	public FolderTreeNode(FileObject file, TreeNode parent, boolean showFiles, boolean showHidden) {
		super(file, parent);
		this.showFiles = showFiles;
		this.showHidden = showHidden;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return getChildren().get(childIndex);
	}

	@Override
	public int getChildCount() {
		return getChildren().size();
	}

	@Override
	public int getIndex(TreeNode node) {

		Vector<AbstractFileTreeNode> ch = getChildren();
		for (int i = 0; i < ch.size(); i++) {
			// Matches by file equality rather than node identity, so a different node object for
			// the same file still finds its index. Any node that is not an AbstractFileTreeNode
			// gives -1.
			if (node instanceof AbstractFileTreeNode && ch.get(i).file.equals(((AbstractFileTreeNode) node).file))
				return i;
		}
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		// True when the node has a child to show: any child when files are shown, otherwise at
		// least one folder. A child whose type cannot be read is skipped.
		if (showFiles)
			return !getChildren().isEmpty();
		for (AbstractFileTreeNode n : getChildren()) {
			try {
				if (n.file.getType() == FileType.FOLDER)
					return true;
			} catch (FileSystemException e) {
			}
		}
		return false;
	}

	@Override
	public boolean isLeaf() {
		// Never a leaf, so the node can be drawn as expandable without listing its folder first.
		return false;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return getChildren().elements();
	}

	protected Vector<AbstractFileTreeNode> getChildren() {
		if (children == null) {
			Vector<AbstractFileTreeNode> v = new Vector<>();
			try {

				for (FileObject fo : file.getChildren()) {
					// Hidden entries are skipped unless showHidden is set.
					if(!fo.isHidden() || showHidden) {
						if (fo.getType() == FileType.FOLDER)
							v.add(new FolderTreeNode(fo, this, showFiles, showHidden));
						else if (showFiles)
							v.add(new FileTreeNode(fo, this));
					}
				}
			} catch (FileSystemException e) {
				// Entries gathered before the failure are kept and cached, and the listing is not
				// retried.
				log.error("Failed to get folder tree node children.", e);
			}
			children = v;
		}
		return children;
	}
}

/*
 * Base for Swing tree nodes that each wrap one VFS file object, storing it and a parent node in
 * protected fields for subclasses.
 */
package com.sshtools.unitty.schemes.shift;

import javax.swing.tree.TreeNode;

import org.apache.commons.vfs2.FileObject;

public abstract class AbstractFileTreeNode implements TreeNode {
	protected FileObject file;
	protected TreeNode parent;
	
	AbstractFileTreeNode(FileObject file, TreeNode parent) {
		this.file = file;
		this.parent = parent;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public TreeNode getParent() {
		return null;
	}
}

/*
 * Leaf node for a non-folder file in the folder tree: each child query answers as for a node with
 * no children.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.apache.commons.vfs2.FileObject;

/**
 * A plain file in a folder tree: a leaf.
 */
public class FileTreeNode extends AbstractFileTreeNode {

	public FileTreeNode(FileObject file, TreeNode parent) {
		super(file, parent);
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// No index is valid here, so every call throws.
		throw new ArrayIndexOutOfBoundsException(childIndex);
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		// -1 is the TreeNode answer for a node that is not a child of this one.
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.emptyEnumeration();
	}
}

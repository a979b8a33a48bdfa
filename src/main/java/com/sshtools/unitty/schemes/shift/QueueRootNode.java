/*
 * Root of the queue tree. It holds one GroupOpNode per queued op and is filled from
 * TransferServiceImpl's queue when constructed.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class QueueRootNode implements MutableTreeNode, QueueNode {

    Vector<GroupOpNode> ops = new Vector<GroupOpNode>();

    public QueueRootNode() {
        reload();
    }

	/**
	 * Appends to the end, so a new group's index is always the last position.
	 */
	public GroupOpNode addOp(Op op) {
		GroupOpNode opNode = new GroupOpNode(op, this);
        ops.add(opNode);
        return opNode;
	}

	public Enumeration<GroupOpNode> children() {
		return ops.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		return ops.get(childIndex);
	}

	public int getChildCount() {
		return ops.size();
	}

	public int getIndex(TreeNode node) {
		return ops.indexOf(node);
	}

	public Op getOp() {
		return null;
	}

	public TreeNode getParent() {
		return null;
	}

	public void insert(MutableTreeNode child, int index) {
		// Accepts only GroupOpNode children; any other node type fails the cast.
		ops.insertElementAt((GroupOpNode) child, index);
	}

	public boolean isLeaf() {
		return false;
	}

	/**
	 * Rebuilds the children from the service queue in queue order. Existing node objects are
	 * discarded.
	 */
	public void reload() {
		ops.clear();
		for (Op op : TransferServiceImpl.getInstance().getQueue()) {
			addOp(op);
		}
	}

	public void remove(int index) {
		ops.remove(index);
	}

	public void remove(MutableTreeNode node) {
		ops.remove(node);
	}

	/**
	 * The root has no parent, so parent changes and user objects are ignored.
	 */
	public void removeFromParent() {
	}

	public void setParent(MutableTreeNode newParent) {
	}

	public void setUserObject(Object object) {
	}

	public String toString() {
		return "Queue";
	}
}

/*
 * Swing tree node that wraps one Op in a queue tree. It keeps its own Vector of child nodes and a
 * parent reference, and insert, remove and removeFromParent update both sides of the parent link.
 * addOp builds a child node for a sub-op and returns it, so the caller can add further ops below
 * that child.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node for one child op of a group. It is a leaf unless its op has children of its own, which
 * addOp then attaches below it.
 */
public class AtomicOpNode implements QueueNode {

	private Op op;
	private MutableTreeNode parent;
	private Vector<AtomicOpNode> children = new Vector<>();

	public AtomicOpNode(MutableTreeNode parent, Op op) {
		this.parent = parent;
		this.op = op;
	}

	@Override
	public QueueNode addOp(Op op) {
		// The new node's parent is set to this node at construction rather than through insert.
		AtomicOpNode node = new AtomicOpNode(this, op);
		children.add(node);
		return node;
	}

	@Override
	public Op getOp() {
		return op;
	}

	@Override
	public Enumeration<AtomicOpNode> children() {
		return children.elements();
	}

	@Override
	public boolean getAllowsChildren() {
		// This follows the op, while isLeaf follows the current children. A node whose op may have
		// children therefore reports itself as a leaf until one is added.
		return !op.isLeaf();
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		return children.isEmpty();
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		// Only AtomicOpNode children can be stored; any other MutableTreeNode throws
		// ClassCastException.
		children.insertElementAt((AtomicOpNode) child, index);
		child.setParent(this);
	}

	@Override
	public void remove(int index) {
		// The removed child's parent is cleared so that it no longer points back here.
		children.remove(index).setParent(null);
	}

	@Override
	public void remove(MutableTreeNode node) {
		int idx = getIndex(node);
		// A node that is not a child leaves the tree unchanged.
		if (idx != -1) {
			remove(idx);
		}
	}

	@Override
	public void removeFromParent() {
		if (parent != null) {
			// When the parent is an AtomicOpNode, its remove calls setParent(null) back on this
			// node.
			parent.remove(this);
		}
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		parent = newParent;
	}

	@Override
	public void setUserObject(Object object) {
		// Anything that is not an Op throws ClassCastException.
		op = (Op) object;
	}

	@Override
	public String toString() {
		return "Op " + op;
	}
}

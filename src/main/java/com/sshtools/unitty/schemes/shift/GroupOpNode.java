/*
 * A mutable queue tree node for one Op, placed under a QueueRootNode, with an AtomicOpNode for
 * each child op. Children are held twice: in a Vector for ordered index access and in a map from
 * op to node for direct lookup. reload rebuilds both from the op's current children. addOp, insert
 * and the remove methods always change both together.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/*
 * Tree node for a group op, holding an AtomicOpNode for each of the
 * op's children.
 */
public class GroupOpNode implements QueueNode {

	Op op;
	QueueRootNode parent;
	/**
	 * reload replaces this vector, so the lock in getChildAt is taken on whichever vector is
	 * current.
	 */
	Vector<AtomicOpNode> tasks;
	/**
	 * Kept in step with tasks by addOp, reload, insert and remove, so getChild finds each node
	 * in the tree.
	 */
	Map<Op,AtomicOpNode> taskMap = new HashMap<Op,AtomicOpNode>();

	GroupOpNode(Op op, QueueRootNode parent) {
		this.op = op;
		this.parent = parent;
		// reload also creates the task vector, which stays null until this runs.
		reload();
	}

	@Override
	public QueueNode addOp(Op op) {
		AtomicOpNode taskNode = new AtomicOpNode(this, op);
		tasks.add(taskNode);
		// If the same op is added twice, the vector holds two nodes and the map keeps only the
		// second.
		taskMap.put(op, taskNode);
		return taskNode;
	}

	@Override
	public Enumeration<AtomicOpNode> children() {
		return tasks.elements();
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	public AtomicOpNode getChild(Op op) {
		return taskMap.get(op);
	}
	@Override
	public TreeNode getChildAt(int childIndex) {

		synchronized(tasks) {
			// An index past the end gives null instead of an exception. A negative index still
			// throws from the Vector.
			if(childIndex >= tasks.size())
				return null;
			return tasks.get(childIndex);
		}
	}
	@Override
	public int getChildCount() {
		return tasks.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		// Returns -1 when the node is not a child.
		return tasks.indexOf(node);
	}
	@Override
	public Op getOp() {
		return op;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		// Only AtomicOpNode children are accepted; any other node type fails the cast.
		tasks.insertElementAt((AtomicOpNode) child, index);
		taskMap.put(((AtomicOpNode) child).getOp(), (AtomicOpNode) child);
		child.setParent(this);
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	public void reload() {
		// Replaces the list and the map wholesale.
		tasks = new Vector<AtomicOpNode>();
		taskMap.clear();
		Collection<Op> children = op.getChildren();
		// An op with no child collection leaves the group empty.
		if(children != null) {
			// Holds the collection's monitor while iterating, which keeps out other code that
			// locks the same collection.
			synchronized(children) {
				for(Op child : children) {
					addOp(child);
				}
			}
		}
	}
	@Override
	public void remove(final int index) {
		final AtomicOpNode node = tasks.remove(index);
		taskMap.remove(node.getOp());
		// Detaches the removed node so it no longer points at this group.
		node.setParent(null);
	}

	@Override
	public void remove(final MutableTreeNode node) {
		final int idx = getIndex(node);
		// A node that is not a child is ignored.
		if (idx != -1) {
			remove(idx);
		}
	}

	@Override
	public void removeFromParent() {
		parent.remove(this);
	}

	@Override
	public void setParent(final MutableTreeNode newParent) {
		// Only a QueueRootNode or null can be set as the parent.
		parent = (QueueRootNode) newParent;
	}

	@Override
	public void setUserObject(final Object object) {
		op = (Op) object;
	}

	@Override
	public String toString() {
		return "Op " + op;
	}
}

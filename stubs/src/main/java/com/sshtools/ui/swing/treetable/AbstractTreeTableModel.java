/*
 * Stand-in for the maker's Swing widget library: the root, the listeners and the tree events of
 * a TreeTableModel. Only the tree column is editable, so that clicks reach the tree.
 */
package com.sshtools.ui.swing.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel {
	private final Object root;
	private final EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/** The nodes from the root down to node, or null for a null node. */
	public TreeNode[] getPathToRoot(TreeNode node) {
		if (node == null)
			return null;
		List<TreeNode> path = new ArrayList<>();
		for (TreeNode n = node; n != null; n = n.getParent())
			path.add(n);
		Collections.reverse(path);
		return path.toArray(new TreeNode[0]);
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(0, source, path, childIndices, children);
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(1, source, path, childIndices, children);
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(2, source, path, childIndices, children);
	}

	/** A null path (a node not in the tree) tells no one. */
	private void fire(int kind, Object source, Object[] path, int[] childIndices, Object[] children) {
		if (path == null)
			return;
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			TreeModelListener l = (TreeModelListener) listeners[i + 1];
			switch (kind) {
			case 0 -> l.treeNodesChanged(e);
			case 1 -> l.treeNodesInserted(e);
			default -> l.treeNodesRemoved(e);
			}
		}
	}
}

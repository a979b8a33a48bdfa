/*
 * Stand-in for the maker's Swing widget library: a tree model whose nodes have column values.
 * The column whose class is TreeTableModel.class shows the tree.
 */
package com.sshtools.ui.swing.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}

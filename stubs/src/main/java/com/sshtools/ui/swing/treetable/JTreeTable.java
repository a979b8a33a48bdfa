/*
 * Stand-in for the maker's Swing widget library: a table over a TreeTableModel. Each table row is
 * a visible tree row; the model's tree column is drawn by a JTree (getTree(), e.g. for its cell
 * renderer) that follows the table's rows and selection, and clicks in that column expand and
 * collapse nodes.
 */
package com.sshtools.ui.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable {
	private static final long serialVersionUID = 1L;
	private final TreeRenderer tree;

	public JTreeTable(TreeTableModel model) {
		tree = new TreeRenderer(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		setModel(new Adapter(model));
		setDefaultRenderer(TreeTableModel.class, tree);
		setShowGrid(false);
		setRowHeight(Math.max(20, getRowHeight()));
		getSelectionModel().addListSelectionListener(e -> tree.setSelectionRows(getSelectedRows()));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (col != -1 && getColumnClass(col) == TreeTableModel.class) {
					int x = getCellRect(0, col, true).x;
					tree.setBounds(0, 0, getColumnModel().getColumn(col).getWidth(), getHeight());
					tree.dispatchEvent(new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX() - x,
							e.getY(), e.getClickCount(), false, e.getButton()));
				}
			}
		});
	}

	public JTree getTree() {
		return tree;
	}

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null)
			tree.setRowHeight(rowHeight);
	}

	/** Paints the whole tree shifted so that only the row being rendered shows in the cell. */
	class TreeRenderer extends JTree implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private int visibleRow;

		TreeRenderer(TreeTableModel model) {
			super(model);
		}

		@Override
		public void paint(Graphics g) {
			setSize(getWidth(), JTreeTable.this.getHeight());
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
				int row, int column) {
			setBackground(selected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Rows are the tree's visible rows. Structure changes reach the table after the tree has
	 * taken them, so they are passed on later on the event thread.
	 */
	class Adapter extends AbstractTableModel implements TreeExpansionListener, TreeModelListener {
		private static final long serialVersionUID = 1L;
		private final TreeTableModel model;

		Adapter(TreeTableModel model) {
			this.model = model;
			tree.addTreeExpansionListener(this);
			model.addTreeModelListener(this);
		}

		private Object nodeForRow(int row) {
			TreePath path = tree.getPathForRow(row);
			return path == null ? null : path.getLastPathComponent();
		}

		@Override
		public int getRowCount() {
			return tree.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return model.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return model.getColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return model.getColumnClass(column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Object node = nodeForRow(row);
			return node == null ? null : model.getValueAt(node, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return getColumnClass(column) != TreeTableModel.class && model.isCellEditable(nodeForRow(row), column);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			model.setValueAt(value, nodeForRow(row), column);
		}

		@Override
		public void treeExpanded(TreeExpansionEvent event) {
			fireTableDataChanged();
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			fireTableDataChanged();
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			SwingUtilities.invokeLater(() -> {
				if (getRowCount() > 0)
					fireTableRowsUpdated(0, getRowCount() - 1);
			});
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
			SwingUtilities.invokeLater(this::fireTableDataChanged);
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
			SwingUtilities.invokeLater(this::fireTableDataChanged);
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
			SwingUtilities.invokeLater(this::fireTableDataChanged);
		}
	}
}

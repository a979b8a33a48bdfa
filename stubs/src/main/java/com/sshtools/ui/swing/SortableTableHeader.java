/*
 * Stand-in for the maker's Swing widget library: a table header that sorts. A click on a column
 * makes it the sort type (in model terms) of the criteria it was given, or on the sorted column
 * turns the direction between ascending (1) and descending (2); listeners are then told. The
 * sorted column shows an arrow.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SortableTableHeader extends JTableHeader {
	private static final long serialVersionUID = 1L;
	private SortCriteria criteria = new SortCriteria();

	public SortableTableHeader(JTable table) {
		super(table.getColumnModel());
		TableCellRenderer renderer = getDefaultRenderer();
		setDefaultRenderer((t, value, selected, focus, row, col) -> {
			Component c = renderer.getTableCellRendererComponent(t, value, selected, focus, row, col);
			if (c instanceof JLabel) {
				boolean sorted = t != null && t.convertColumnIndexToModel(col) == criteria.getSortType();
				((JLabel) c).setHorizontalTextPosition(SwingConstants.LEADING);
				((JLabel) c).setIcon(sorted ? new ArrowIcon(criteria.getSortDirection() == 2 ? SwingConstants.SOUTH : SwingConstants.NORTH) : null);
			}
			return c;
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (!SwingUtilities.isLeftMouseButton(e) || col == -1 || getResizingColumn() != null)
					return;
				int type = getTable().convertColumnIndexToModel(col);
				if (type == criteria.getSortType()) {
					criteria.setSortDirection(criteria.getSortDirection() == 2 ? 1 : 2);
				} else {
					criteria.setSortType(type);
					criteria.setSortDirection(1);
				}
				repaint();
				fireStateChanged();
			}
		});
	}

	public void setCriteria(SortCriteria criteria) {
		this.criteria = criteria;
		repaint();
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	private void fireStateChanged() {
		ChangeEvent evt = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
			l.stateChanged(evt);
		}
	}
}

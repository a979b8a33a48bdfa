/* Stand-in for the maker's Swing widget library: a list model whose cells a JListMutable may edit. */
package com.sshtools.ui.swing.list;

import javax.swing.ListModel;

public interface MutableListModel<E> extends ListModel<E> {
	boolean isCellEditable(int index);

	void setValueAt(Object value, int index);
}

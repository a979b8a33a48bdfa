/* Stand-in for the maker's Swing widget library: an editor for one cell of a JListMutable. */
package com.sshtools.ui.swing.list;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface ListCellEditor extends CellEditor {
	Component getListCellEditorComponent(JList<?> list, Object value, boolean isSelected, int index);
}

/* Stand-in for the maker's Swing widget library: a text field editor for list cells. */
package com.sshtools.ui.swing.list;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JList;
import javax.swing.JTextField;

public class DefaultListCellEditor extends DefaultCellEditor implements ListCellEditor {
	private static final long serialVersionUID = 1L;

	public DefaultListCellEditor(JTextField textField) {
		super(textField);
	}

	@Override
	public Component getListCellEditorComponent(JList<?> list, Object value, boolean isSelected, int index) {
		delegate.setValue(value);
		return editorComponent;
	}
}

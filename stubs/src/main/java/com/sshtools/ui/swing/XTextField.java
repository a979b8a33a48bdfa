/* Stand-in for the maker's Swing widget library: a text field with a Cut / Copy / Paste / Select All context menu. */
package com.sshtools.ui.swing;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

public class XTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public XTextField() {
		this("");
	}

	public XTextField(String text) {
		super(text);
		JPopupMenu menu = new JPopupMenu();
		menu.add(getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
		menu.add(getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
		menu.add(getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
		menu.addSeparator();
		menu.add(getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
		setComponentPopupMenu(menu);
	}
}

package com.sshtools.unitty.schemes.shift;

import javax.swing.JPopupMenu;

/**
 * The view chooser in the View menu: its "menu" holds one check box item per view type.
 */
public abstract class ViewMenuAction extends AbstractViewAction {

	private static final long serialVersionUID = 1L;

	public ViewMenuAction(FileView.Type current) {
		JPopupMenu menu = new JPopupMenu();
		for (FileView.Type type : FileView.Type.values())
			menu.add(createCheckBoxMenuItem(type));
		setView(current);
		putValue("menu", menu);
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 10);
		putValue("MmenuItemWeight", 0);
	}
}

package com.sshtools.unitty.schemes.shift;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The view chooser in the View menu: its "menu" holds one check box item per view type.
 */
public abstract class ViewMenuAction extends AbstractViewAction {

	private static final long serialVersionUID = 1L;
	private JMenuItem first;

	public ViewMenuAction(FileView.Type current) {
		JPopupMenu menu = new JPopupMenu();
		for (FileView.Type type : FileView.Type.values()) {
			JMenuItem item = createCheckBoxMenuItem(type);
			menu.add(item);
			if (first == null)
				first = item;
		}
		setView(current);
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 10);
		putValue("MmenuItemWeight", 0);
	}

	/**
	 * The menu bar moves the items into a menu of its own, so "menu" is whichever popup holds
	 * them now.
	 */
	@Override
	public Object getValue(String key) {
		return "menu".equals(key) ? first.getParent() : super.getValue(key);
	}
}

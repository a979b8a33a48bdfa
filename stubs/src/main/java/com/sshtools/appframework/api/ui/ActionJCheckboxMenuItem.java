/* Stand-in for the maker's application framework: check box menu items built from actions. */
package com.sshtools.appframework.api.ui;

import javax.swing.JCheckBoxMenuItem;

public class ActionJCheckboxMenuItem {

	/**
	 * Drops the icon the item took from its action, because several looks and feels then draw the
	 * icon in place of the check mark and the state cannot be seen.
	 */
	public static JCheckBoxMenuItem fixLAF(JCheckBoxMenuItem item) {
		item.setIcon(null);
		return item;
	}
}

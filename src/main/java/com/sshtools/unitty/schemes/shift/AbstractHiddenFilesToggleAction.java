/*
 * Sets up a toggle action for showing hidden files, with a localised name and descriptions, Ctrl+H
 * as the accelerator and a blank 16x16 icon. Its initial selected state comes from the constructor
 * argument.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractHiddenFilesToggleAction extends AppAction {
	public AbstractHiddenFilesToggleAction(boolean showHiddenFiles) {
		putValue(AppAction.NAME, Messages.getString("HiddenFilesToggleAction.Name"));
		putValue(AppAction.SMALL_ICON, new EmptyIcon(16, 16));
		putValue(AppAction.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
		putValue(AppAction.ACTION_COMMAND_KEY, "hiddenFilesToggle-command");
		putValue(AppAction.SHORT_DESCRIPTION, Messages.getString("HiddenFilesToggleAction.ShortDesc"));
		putValue(AppAction.LONG_DESCRIPTION, Messages.getString("HiddenFilesToggleAction.LongDesc"));
		// These string-keyed values place the action on the View menu and not on the tool bar, as
		// a toggle item in menu group 40.
		putValue("OnMenuBar", true);
		putValue("OnToolBar", false);
		putValue("MenuName", "View");
		putValue("MenuItemGroup", 40);
		putValue("MmenuItemWeight", 0);
		putValue("IsToggleButton", true);
		putValue("IsSelected", showHiddenFiles);
	}
}

/*
 * Rename action base that only sets presentation values: an Actions menu-bar entry and a
 * context-menu entry, both in group 20 with weight 30, and no tool-bar button.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Base for rename actions. It appears on the menu bar and the context menu but not the tool bar.
 */
public abstract class RenameAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public RenameAction() {
		super();
		putValue(NAME, "Rename");
		putValue(SHORT_DESCRIPTION, "Rename");
		putValue(LONG_DESCRIPTION, "Rename a file or folder");
		putValue(MNEMONIC_KEY, 114);
		putValue(ACTION_COMMAND_KEY, "rename-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", Boolean.TRUE);
		putValue("MenuItemGroup", 20);
		putValue("MmenuItemWeight", 30);
		putValue("OnToolBar", Boolean.FALSE);
		// The key stroke needs Ctrl held with R.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		putValue("OnContextMenu", Boolean.TRUE);
		putValue("ContextMenuGroup", 20);
		putValue("ContextMenuWeight", 30);
		// No icon value is put here, so icons are left to setEmptyIcons from the superclass.
		setEmptyIcons();
	}
}

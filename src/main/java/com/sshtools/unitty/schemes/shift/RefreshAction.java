/*
 * Refresh action base that only sets presentation values: a View menu-bar entry and a tool-bar
 * button, both tied to the refresh-command action command.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractRefreshAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Base for directory refresh actions. It appears on both the menu bar and the tool bar, with a
 * Ctrl accelerator.
 */
public abstract class RefreshAction extends AbstractRefreshAction {

	private static final long serialVersionUID = 1L;

	public RefreshAction() {
		super();
        
        putValue(SHORT_DESCRIPTION, "Refresh Directory");
        putValue(LONG_DESCRIPTION, "Refresh the contents of the directory");
        putValue(MNEMONIC_KEY, 104);
        putValue(ACTION_COMMAND_KEY, "refresh-command");
        putValue("MenuName", "View");
        putValue("OnMenuBar", Boolean.TRUE);
        // The menu bar and tool bar are placed with separate group and weight values, group 90 on
        // the menu and 45 on the tool bar.
        putValue("MenuItemGroup", 90);
        putValue("MmenuItemWeight", 0);
        putValue("OnToolBar", Boolean.TRUE);
        putValue("ToolBarGroup", 45);
        putValue("ToolBarWeight", 50);
        // The key stroke needs Ctrl held with F5.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK));
	}
}

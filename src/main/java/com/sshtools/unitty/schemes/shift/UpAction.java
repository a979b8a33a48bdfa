/*
 * Presents the parent-folder command in the Navigate menu and on the tool bar, with Alt+Up as its
 * shortcut. The constructor only stores action properties.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Sets up only names, icons and placement; subclasses perform the move to the parent folder.
 */
public abstract class UpAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public UpAction() {
		putValue(NAME, "Up");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.ARROW_UP, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.ARROW_UP, 24));
		putValue(SHORT_DESCRIPTION, "Go up");
		putValue(LONG_DESCRIPTION, "Go to the parent directory");
		putValue(MNEMONIC_KEY, 117);
		putValue(ACTION_COMMAND_KEY, "up-command");
		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", Boolean.TRUE);
		putValue("MenuItemGroup", Integer.valueOf(85));
		putValue("MmenuItemWeight", Integer.valueOf(30));
		putValue("OnToolBar", Boolean.TRUE);
		// Tool bar group 45 keeps it apart from UploadAction's group 85.
		putValue("ToolBarGroup", Integer.valueOf(45));
		putValue("ToolBarWeight", Integer.valueOf(30));
		// The tool bar button shows only its icon, without the "Up" text.
		putValue("HideToolbarText", true);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
	}
}

/*
 * Sets up the properties of an action that moves back to the previous directory: name, icons at 16
 * and 24 pixels, descriptions, command key, an entry in the Navigate menu, a toolbar button shown
 * without text, and Alt plus the left arrow as its accelerator. Subclasses supply what running it
 * does.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class BackAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public BackAction() {
		super();
		putValue(Action.NAME, "Back");
		putValue(Action.SMALL_ICON, loadIcon(CarbonIcons.PREVIOUS_FILLED, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.PREVIOUS_FILLED, 24));
		putValue(Action.SHORT_DESCRIPTION, "Go Back");
		putValue(Action.LONG_DESCRIPTION, "Moves back to the previous directory");
		putValue(Action.MNEMONIC_KEY, 98);
		putValue(Action.ACTION_COMMAND_KEY, "back-command");

		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 85);
		putValue("MmenuItemWeight", 0);

		putValue("OnToolBar", true);
		putValue("ToolBarGroup", 45);
		putValue("ToolBarWeight", 10);

		putValue("HideToolbarText", true);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK));
	}

}

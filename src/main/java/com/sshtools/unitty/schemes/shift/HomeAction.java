/*
 * An abstract action that only sets up how the home-directory command looks and where it appears:
 * its label, 16 and 24 pixel icons, descriptions, and placement in the Navigate menu and the
 * toolbar. It binds Alt+Home as the accelerator. Subclasses supply what happens when it runs.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class HomeAction extends AbstractAppAction {

	public HomeAction() {

		putValue(NAME, "Home Directory");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.HOME, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.HOME, 24));
		putValue(SHORT_DESCRIPTION, "Go to my home directory");
		putValue(LONG_DESCRIPTION, "Go to my home directory");
		putValue(MNEMONIC_KEY, 104);
		putValue(ACTION_COMMAND_KEY, "home-command");

		/* Menu Bar Properties */
		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", Boolean.TRUE);
		// Menu item group 90, against Forward's 85, in the same Navigate menu.
		putValue("MenuItemGroup", Integer.valueOf(90));
		putValue("MmenuItemWeight", Integer.valueOf(0));

		/* Tool Bar Properties */
		putValue("OnToolBar", Boolean.TRUE);
		putValue("ToolBarGroup", Integer.valueOf(45));
		putValue("ToolBarWeight", Integer.valueOf(50));

		/* Accelerator. 'alt home' */
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_DOWN_MASK));
	}
}

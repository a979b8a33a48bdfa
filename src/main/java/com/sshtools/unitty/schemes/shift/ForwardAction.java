/*
 * An abstract action that only sets up how the Forward command looks and where it appears: its
 * label, 16 and 24 pixel icons, descriptions, and placement in the Navigate menu and the toolbar.
 * It binds Alt+Right as the accelerator. Subclasses supply what happens when it runs.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class ForwardAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public ForwardAction() {

		putValue(NAME, "Forward");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.NEXT_FILLED, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.NEXT_FILLED, 24));
		putValue(SHORT_DESCRIPTION, "Go Forward");
		putValue(LONG_DESCRIPTION, "Goes forward to the next directory");
		putValue(MNEMONIC_KEY, 102);
		putValue(ACTION_COMMAND_KEY, "forward-command");

		/* Menu Bar Properties */
		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", Boolean.TRUE);
		putValue("MenuItemGroup", Integer.valueOf(85));
		putValue("MmenuItemWeight", Integer.valueOf(0));

		/* Tool Bar Properties */
		putValue("OnToolBar", Boolean.TRUE);
		// Shares toolbar group 45 with HomeAction, with a weight of 20 against Home's 50.
		putValue("ToolBarGroup", Integer.valueOf(45));
		putValue("ToolBarWeight", Integer.valueOf(20));

		/* Accelerator. 'alt right' */
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));

	}
}

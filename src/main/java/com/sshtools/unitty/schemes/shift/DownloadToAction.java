/*
 * Declares the "Download To" action, which asks for a specific target file or folder. It carries
 * the same menu groups, weights and Ctrl+Shift+Down accelerator as the plain download action, but
 * uses a different name, descriptions and command key. It is abstract, so a subclass supplies what
 * the action does.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class DownloadToAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public DownloadToAction() {
		putValue(NAME, "Download To");
		putValue(SHORT_DESCRIPTION, "Download files to a file or folder");
		putValue(LONG_DESCRIPTION, "Download files from the remote filesystem to a specific file or folder");
		putValue(MNEMONIC_KEY, Integer.valueOf(99));
		putValue(ACTION_COMMAND_KEY, "document-save-as");

		// Menu
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", Boolean.valueOf(true));
		putValue("MenuItemGroup", Integer.valueOf(10));
		putValue("MmenuItemWeight", Integer.valueOf(10));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

		// Use in context menu
		putValue("OnContextMenu", Boolean.valueOf(true));
		putValue("ContextMenuGroup", Integer.valueOf(15));
		putValue("ContextMenuWeight", Integer.valueOf(20));

		setEmptyIcons();
	}

}

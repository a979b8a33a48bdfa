/*
 * Abstract Delete action that only sets up its presentation: name, trash-can icons at 16 and 24
 * pixels, descriptions, mnemonic, and placement on the Actions menu, menu bar and context menu;
 * subclasses supply what it does.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class DeleteAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public DeleteAction() {
		putValue(NAME, "Delete");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.TRASH_CAN, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.TRASH_CAN, 24));
		putValue(SHORT_DESCRIPTION, "Delete selection");
		putValue(LONG_DESCRIPTION, "Delete the selected files");
		putValue(MNEMONIC_KEY, Integer.valueOf('d'));
		putValue(ACTION_COMMAND_KEY, "delete-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", Boolean.valueOf(true));
		putValue("MenuItemGroup", Integer.valueOf(20));
		putValue("MmenuItemWeight", Integer.valueOf(10));
		// The Delete key with no modifiers triggers it.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 20);
		putValue("ContextMenuWeight", 10);
		putValue("HideToolbarText", Boolean.FALSE);
	}
}

package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Defines the name, icons, shortcut, and menu and context-menu placement for delete. Subclasses
 * supply the behaviour.
 */
public abstract class DeleteAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public DeleteAction() {
		putValue("Name", "Delete");
		putValue("SmallIcon", loadIcon(CarbonIcons.TRASH_CAN, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.TRASH_CAN, 24));
		putValue("ShortDescription", "Delete selection");
		putValue("LongDescription", "Delete the selected files");
		putValue("MnemonicKey", Integer.valueOf('d'));
		putValue("ActionCommandKey", "delete-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", Boolean.valueOf(true));
		putValue("MenuItemGroup", Integer.valueOf(20));
		putValue("MmenuItemWeight", Integer.valueOf(10));
		putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		// The action appears in the Actions menu and the context menu, both at group 20 and weight
		// 10.
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 20);
		putValue("ContextMenuWeight", 10);
		putValue("HideToolbarText", Boolean.FALSE);
	}
}

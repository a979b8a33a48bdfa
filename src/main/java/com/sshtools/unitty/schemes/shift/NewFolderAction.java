/*
 * Abstract "New folder" action with a folder-add icon, shown in the "Actions" menu bar menu and in
 * context menus through putValue keys. Subclasses supply the behaviour.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class NewFolderAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public NewFolderAction() {
		super();
        putValue(NAME, "New folder");
        putValue(SMALL_ICON, loadIcon(CarbonIcons.FOLDER_ADD, 16));
        putValue("ToolIcon", loadIcon(CarbonIcons.FOLDER_ADD, 24));
        putValue(SHORT_DESCRIPTION, "New folder");
        putValue(LONG_DESCRIPTION, "Create a new folder");
        putValue(MNEMONIC_KEY, 110);
        putValue(ACTION_COMMAND_KEY, "new-folder-command");
        putValue("MenuName", "Actions");
        putValue("OnMenuBar", true);
        putValue("MenuItemGroup", 20);
        putValue("MmenuItemWeight", 20);
        putValue("OnContextMenu", true);
        putValue("ContextMenuGroup", 20);
        putValue("ContextMenuWeight", 20);
	}
}

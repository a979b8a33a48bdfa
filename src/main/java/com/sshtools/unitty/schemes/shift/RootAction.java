/*
 * Presents the root-folder command in the Navigate menu with 16 and 24 pixel storage icons. Unlike
 * UpAction, it sets no tool bar placement.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Sets up only names, icons and placement; subclasses perform the move to the root folder.
 */
public abstract class RootAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public RootAction() {
		putValue(NAME, "Root Directory");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.OBJECT_STORAGE, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.OBJECT_STORAGE, 24));
		putValue(SHORT_DESCRIPTION, "Go to the root directory");
		putValue(LONG_DESCRIPTION, "Go to the top of the file system");
		putValue(MNEMONIC_KEY, 114);
		putValue(ACTION_COMMAND_KEY, "root-command");
		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", Boolean.TRUE);
		// Menu group 90 keeps it apart from UpAction's group 85 in the same Navigate menu;
		// "MmenuItemWeight" is spelled the same way in UpAction and UploadAction.
		putValue("MenuItemGroup", Integer.valueOf(90));
		putValue("MmenuItemWeight", Integer.valueOf(10));
	}
}

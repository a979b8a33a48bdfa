/* Stand-in for the maker's application framework: the Edit menu's Paste action; the subclass does the paste. */
package com.sshtools.appframework.actions;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AbstractPasteAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public AbstractPasteAction(boolean onToolBar) {
		putValue(NAME, "Paste");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.PASTE, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.PASTE, 24));
		putValue(SHORT_DESCRIPTION, "Paste");
		putValue(MNEMONIC_KEY, KeyEvent.VK_P);
		putValue(ACTION_COMMAND_KEY, "paste-command");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		putValue("MenuName", "Edit");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 10);
		putValue("MmenuItemWeight", 30);
		putValue("OnToolBar", onToolBar);
		putValue("ToolBarGroup", 20);
		putValue("ToolBarWeight", 30);
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 10);
		putValue("ContextMenuWeight", 30);
	}
}

/* Stand-in for the maker's application framework: the Edit menu's Copy action; the subclass does the copy. */
package com.sshtools.appframework.actions;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AbstractCopyAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public AbstractCopyAction(boolean onToolBar) {
		putValue(NAME, "Copy");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.COPY, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.COPY, 24));
		putValue(SHORT_DESCRIPTION, "Copy");
		putValue(MNEMONIC_KEY, KeyEvent.VK_C);
		putValue(ACTION_COMMAND_KEY, "copy-command");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		putValue("MenuName", "Edit");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 10);
		putValue("MmenuItemWeight", 20);
		putValue("OnToolBar", onToolBar);
		putValue("ToolBarGroup", 20);
		putValue("ToolBarWeight", 20);
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 10);
		putValue("ContextMenuWeight", 20);
	}
}

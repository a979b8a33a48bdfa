/* Stand-in for the maker's application framework: the Edit menu's Cut action; the subclass does the cut. */
package com.sshtools.appframework.actions;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AbstractCutAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public AbstractCutAction(boolean onToolBar) {
		putValue(NAME, "Cut");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.CUT, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.CUT, 24));
		putValue(SHORT_DESCRIPTION, "Cut");
		putValue(MNEMONIC_KEY, KeyEvent.VK_T);
		putValue(ACTION_COMMAND_KEY, "cut-command");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
		putValue("MenuName", "Edit");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 10);
		putValue("MmenuItemWeight", 10);
		putValue("OnToolBar", onToolBar);
		putValue("ToolBarGroup", 20);
		putValue("ToolBarWeight", 10);
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 10);
		putValue("ContextMenuWeight", 10);
	}
}

/*
 * Sets up the shared properties of an action for viewing file attributes: name, icons at 16 and 24
 * pixels, descriptions, command key, and its places in the Actions menu, the context menu and,
 * optionally, the toolbar. Subclasses supply what running it does.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import javax.swing.Action;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AttributesAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public AttributesAction() {
		this(true);
	}

	public AttributesAction(boolean onToolBar) {
		putValue(Action.NAME, "Attributes");
		putValue(Action.SMALL_ICON, loadIcon(CarbonIcons.DOCUMENT_TASKS, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.DOCUMENT_TASKS, 24));
		putValue(Action.SHORT_DESCRIPTION, "File attributes");
		putValue(Action.LONG_DESCRIPTION, "View the file attributes");
		putValue(Action.MNEMONIC_KEY, 112);
		putValue(Action.ACTION_COMMAND_KEY, "attributes-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 90);
		putValue("MmenuItemWeight", 10);
		// With onToolBar false the toolbar keys are never set; the no-argument constructor passes
		// true.
		if (onToolBar) {
			putValue("OnToolBar", true);
			putValue("ToolBarGroup", 60);
			putValue("ToolBarWeight", 10);
		}
		putValue("OnContextMenu", true);
		putValue("ContextMenuGroup", 20);
		putValue("ContextMenuWeight", 25);
		putValue("HideToolbarText", false);
	}
}

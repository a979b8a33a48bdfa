/*
 * Presents the upload command in the Actions menu and on the tool bar, with Ctrl+Shift+Up as its
 * shortcut and 16 and 24 pixel upload icons.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * Abstract. This constructor sets only the presentation properties; the subclass supplies the
 * behaviour.
 */
public abstract class UploadAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public UploadAction() {
		putValue(NAME, "Upload");
		putValue(SMALL_ICON, loadIcon(CarbonIcons.UPLOAD, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.UPLOAD, 24));
		putValue(SHORT_DESCRIPTION, "Upload files");
		putValue(LONG_DESCRIPTION, "Upload local files and folders to the current folder");
		putValue(MNEMONIC_KEY, Integer.valueOf(117));
		putValue(ACTION_COMMAND_KEY, "go-up");
		// Uses the same Up key as UpAction's Alt+Up and differs only in its modifiers, Ctrl and
		// Shift together.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", Boolean.TRUE);
		// Group 10 with weight 5 in the Actions menu, the same group the transfer queue's actions
		// use.
		putValue("MenuItemGroup", Integer.valueOf(10));
		putValue("MmenuItemWeight", Integer.valueOf(5));
		putValue("OnToolBar", Boolean.TRUE);
		// Tool bar group 85 with weight 90 keeps it apart from the navigation buttons in group 45.
		putValue("ToolBarGroup", Integer.valueOf(85));
		putValue("ToolBarWeight", Integer.valueOf(90));
	}

}

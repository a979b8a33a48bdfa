/*
 * An abstract toggle action for switching input to an RFB virtual terminal, with its shortcut,
 * icons and placement set up in the constructor. A subclass must supply what the toggle does. The
 * action's starting selected state is taken from the terminal when the action is built.
 */
package com.sshtools.unitty.schemes.rfb;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * A toggle <code>Action</code> that reflects whether input to the
 * virtual terminal is enabled.
 */
public abstract class InputToggleAction extends AbstractAppAction {

	// /////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////

	/** The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	// /////////////////////////////////////////////////////////////////////
	// Constructor
	// /////////////////////////////////////////////////////////////////////

	/**
	 * The constructor for the class.
	 * 
	 * @param virtualTerminal
	 *            the virtual terminal.
	 */
	public InputToggleAction(final RFBVirtualTerminal virtualTerminal) {

		super();

		// Set action details
		putValue(Action.NAME, Messages.getString("InputToggleAction.Name"));
		// The cursor icon is loaded at 16 pixels for menus and at 24 pixels under "ToolIcon".
		putValue(Action.SMALL_ICON, loadIcon(CarbonIcons.CURSOR_1, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.CURSOR_1, 24));
		// The accelerator is Ctrl+Alt+G.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));

		putValue(Action.MNEMONIC_KEY, 105);
		putValue(Action.ACTION_COMMAND_KEY, "inputToggle-command");
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("InputToggleAction.ShortDesc"));
		putValue(Action.LONG_DESCRIPTION, Messages.getString("InputToggleAction.LongDesc"));
		putValue("OnMenuBar", true);
		putValue("OnToolBar", true);
		// This action shares toolbar group 40 with CtrlAltDelAction, using weight 20 against that
		// action's 10.
		putValue("ToolBarGroup", 40);
		putValue("ToolBarWeight", 20);
		// The action is placed in the View menu in item group 40.
		putValue("MenuName", "View");
		putValue("MenuItemGroup", 40);
		putValue("MmenuItemWeight", 0);
		// This flag marks the action to be shown as a toggle button rather than a plain button.
		putValue("IsToggleButton", Boolean.TRUE);
		// The selected state is a snapshot taken once here, and this constructor does not follow
		// later changes to the terminal. A null terminal throws NullPointerException at this line.
		putValue("IsSelected", virtualTerminal.isInputEnabled());

	}
}

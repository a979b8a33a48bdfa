/*
 * An abstract Swing action that carries the label, icons, shortcut and placement for a
 * Ctrl+Alt+Del command. A subclass must supply what the action does. The constructor fills the
 * standard Action keys with localised text from Messages. It also sets custom string keys that
 * control menu and toolbar placement.
 */
package com.sshtools.unitty.schemes.rfb;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * An <code>Action</code> for sending Ctrl+Alt+Del.
 */
public abstract class CtrlAltDelAction extends AbstractAppAction {
	// /////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////

	/** The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/** The default "action command key".
	 */
	private static final String ACTION_COMMAND_KEY_CTRL_ALT_DEL =
		"crtlaltdel-command"; //$NON-NLS-1$

	/** Menu item name.
	 */
	private static final String NAME_CTRL_ALT_DEL =
		Messages.getString("CtrlAltDelAction.Name"); //$NON-NLS-1$

	/** Menu item short description.
	 */
	private static final String SHORT_DESCRIPTION_CTRL_ALT_DEL =
		Messages.getString("CtrlAltDelAction.ShortDesc"); //$NON-NLS-1$

	/** Menu item long description.
	 */
	private static final String LONG_DESCRIPTION_CTRL_ALT_DEL =
		Messages.getString("CtrlAltDelAction.LongDesc"); //$NON-NLS-1$

	private static final int MNEMONIC_KEY_CTRL_ALT_DEL = 97;

	/**
	* The constructor for the class.
	*/
	public CtrlAltDelAction() {
		super();
		// Set action details
		putValue(Action.NAME, NAME_CTRL_ALT_DEL);
		// The same keyboard icon is loaded at 16 pixels for the standard small icon and at 24
		// pixels under the custom "ToolIcon" key.
		putValue(Action.SMALL_ICON, loadIcon(CarbonIcons.KEYBOARD, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.KEYBOARD, 24));
		// The accelerator is Ctrl+Alt+D, so pressing it does not need the Delete key itself.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK
		        | KeyEvent.ALT_DOWN_MASK));
		putValue(Action.MNEMONIC_KEY, MNEMONIC_KEY_CTRL_ALT_DEL);
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CTRL_ALT_DEL);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CTRL_ALT_DEL);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CTRL_ALT_DEL);
		putValue("OnMenuBar", true);
		putValue("OnToolBar", true);
		// The toolbar group value 40 is also used by InputToggleAction. That action has weight 20,
		// while this one has 10.
		putValue("ToolBarGroup", 40);
		putValue("ToolBarWeight", 10);
		// This action is listed under the File menu in item group 20, the same group number
		// RFBAction uses under Tools.
		putValue("MenuName", "File");
		putValue("MenuItemGroup", 20);
		putValue("MmenuItemWeight", 0);
	}

}

package com.sshtools.unitty.schemes.rfb;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

/**
 * An <code>Action</code> for RFB connections.
 */
public abstract class RFBAction extends AbstractAppAction { 
	// /////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////
	
	/** The serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The default "action command key".
	 */
	private static final String ACTION_COMMAND_KEY_RFB =
		"rfb-command"; //$NON-NLS-1$
	
	/** Menu item name.
	 */
	private static final String NAME_RFB =
		Messages.getString("RFBAction.Name"); //$NON-NLS-1$
	
	/** Menu item short description.
	 */
	private static final String SHORT_DESCRIPTION_RFB =
		Messages.getString("RFBAction.ShortDesc"); //$NON-NLS-1$
	
	/** Menu item long description.
	 */
	private static final String LONG_DESCRIPTION_RFB =
		Messages.getString("RFBAction.LongDesc"); //$NON-NLS-1$
	
	/**
	 * The name and description constants above are resolved once, at class initialisation, not per
	 * instance.
	 */
	private static final int MNEMONIC_KEY_RFB = 118;
	
	/** 
	 * The constructor for the class.
	 */
	public RFBAction() {
		super();
		// Set action details
		putValue(Action.NAME, NAME_RFB);
		// The 16 pixel icon is for menus. The 24 pixel copy under "ToolIcon" is for the toolbar.
		putValue(Action.SMALL_ICON, loadIcon(CarbonIcons.SCREEN, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.SCREEN, 24));
		// Alt+V alone, with no Ctrl, unlike the Ctrl+Alt shortcuts of the other RFB actions.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_DOWN_MASK));
		putValue(Action.MNEMONIC_KEY, MNEMONIC_KEY_RFB);
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_RFB);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_RFB);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_RFB);
		putValue("OnMenuBar", true);
		putValue("OnToolBar", true);
		// Toolbar group 35 keeps this action apart from group 40, which the Ctrl+Alt+Del and input
		// toggle actions share.
		putValue("ToolBarGroup", 35);
		putValue("ToolBarWeight", 5);
		// Listed under the Tools menu in item group 20.
		putValue("MenuName", "Tools");
		putValue("MenuItemGroup", 20);
		putValue("MmenuItemWeight", 0);
	}

}

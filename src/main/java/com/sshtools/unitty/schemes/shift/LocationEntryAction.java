/*
 * Abstract toolbar action with a keyboard icon at 16 and 24 px, action command "location-entry"
 * and a Ctrl+L accelerator. All of its setup is done through putValue, and subclasses supply the
 * behaviour.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.actions.AbstractAppAction;

import javax.swing.KeyStroke;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class LocationEntryAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public LocationEntryAction() {
		super();
        putValue(NAME, "Location Entry");
        putValue(SMALL_ICON, loadIcon(CarbonIcons.KEYBOARD, 16));
        putValue("ToolIcon", loadIcon(CarbonIcons.KEYBOARD, 24));
        putValue(SHORT_DESCRIPTION, "Swith location entry");
        putValue(LONG_DESCRIPTION, "Switch between location entry methods");
        putValue(MNEMONIC_KEY, 98);
        putValue(ACTION_COMMAND_KEY, "location-entry");
        putValue("OnToolBar", true);
        putValue("ToolBarGroup", 85);
        putValue("ToolBarWeight", 10);
        putValue("HideToolbarText", false);
        // The char 'L' widens to int, so the int key-code overload is chosen. 'L' equals
        // KeyEvent.VK_L, which gives Ctrl+L.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('L', java.awt.event.KeyEvent.CTRL_DOWN_MASK));
	}
}

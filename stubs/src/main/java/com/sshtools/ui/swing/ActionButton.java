/*
 * Stand-in for the maker's Swing widget library: a flat tool-bar style button for an action,
 * showing the action's name only when asked to and the action does not set "HideToolbarText".
 */
package com.sshtools.ui.swing;

import javax.swing.Action;
import javax.swing.JButton;

public class ActionButton extends JButton {
	private static final long serialVersionUID = 1L;
	private final boolean showText;

	public ActionButton(Action action, boolean showText) {
		this.showText = showText;
		setFocusable(false);
		setRolloverEnabled(true);
		setAction(action);
	}

	@Override
	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		setHideActionText(!showText || a == null || Boolean.TRUE.equals(a.getValue("HideToolbarText")));
	}
}

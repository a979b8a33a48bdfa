/* Stand-in for the maker's Swing widget library: an Action that carries the menu, tool-bar and context-menu placement keys. */
package com.sshtools.ui.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AppAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public AppAction() {
	}

	public AppAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue("IsSelected"));
	}

	public void setSelected(boolean selected) {
		putValue("IsSelected", selected);
	}
}

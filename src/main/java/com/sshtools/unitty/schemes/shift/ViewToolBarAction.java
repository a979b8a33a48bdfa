package com.sshtools.unitty.schemes.shift;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

/**
 * The view chooser on the tool bar: pressing the button drops down one check box item per view
 * type.
 */
public abstract class ViewToolBarAction extends AbstractViewAction {

	private static final long serialVersionUID = 1L;
	private JPopupMenu menu = new JPopupMenu();

	public ViewToolBarAction(FileView.Type current) {
		for (FileView.Type type : FileView.Type.values())
			menu.add(createCheckBoxMenuItem(type));
		setView(current);
		putValue("menu", menu);
		putValue("OnToolBar", true);
		putValue("ToolBarGroup", 85);
		putValue("ToolBarWeight", 50);
		putValue("HideToolbarText", true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) evt.getSource();
			menu.show(button, 0, button.getHeight());
		}
	}
}

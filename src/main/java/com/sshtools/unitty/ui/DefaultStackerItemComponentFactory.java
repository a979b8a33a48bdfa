/*
 * Renders an item as a label of its toString, coloured from the panel's selection or normal
 * colours.
 */
package com.sshtools.unitty.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DefaultStackerItemComponentFactory implements StackerItemComponentFactory {

	@Override
	public JComponent createItemComponent(StackerPanel stackerPanel, Object category, Object item, int row,
			boolean selected) {
		JLabel l = new JLabel(item.toString());
		// JLabel does not paint its background unless opaque, so without this the selection
		// background would not show.
		l.setOpaque(true);
		l.setBackground(selected ? stackerPanel.getSelectionBackground() : stackerPanel.getBackground());
		l.setForeground(selected ? stackerPanel.getSelectionForeground() : stackerPanel.getForeground());
		return l;
	}

}

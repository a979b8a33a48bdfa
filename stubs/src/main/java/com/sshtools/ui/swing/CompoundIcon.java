/* Stand-in for the maker's Swing widget library: two icons side by side, centred vertically. */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CompoundIcon implements Icon {
	private static final int GAP = 2;
	private final Icon first;
	private final Icon second;

	public CompoundIcon(Icon first, Icon second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int h = getIconHeight();
		first.paintIcon(c, g, x, y + (h - first.getIconHeight()) / 2);
		second.paintIcon(c, g, x + first.getIconWidth() + GAP, y + (h - second.getIconHeight()) / 2);
	}

	@Override
	public int getIconWidth() {
		return first.getIconWidth() + GAP + second.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return Math.max(first.getIconHeight(), second.getIconHeight());
	}
}

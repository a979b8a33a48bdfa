/*
 * Stand-in for the maker's Swing widget library: an icon painted over a base icon, placed at a
 * SwingConstants compass position (NORTH, SOUTH_EAST, ...; CENTER in the middle). The icon is as
 * large as the larger of the two; the base sits in its middle.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class OverlayIcon implements Icon {
	private final Icon overlay;
	private final Icon base;
	private final int position;

	public OverlayIcon(Icon overlay, Icon base, int position) {
		this.overlay = overlay;
		this.base = base;
		this.position = position;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = getIconWidth();
		int h = getIconHeight();
		base.paintIcon(c, g, x + (w - base.getIconWidth()) / 2, y + (h - base.getIconHeight()) / 2);
		int dx = w - overlay.getIconWidth();
		int dy = h - overlay.getIconHeight();
		int ox = x + dx / 2;
		int oy = y + dy / 2;
		switch (position) {
		case SwingConstants.NORTH_WEST, SwingConstants.WEST, SwingConstants.SOUTH_WEST -> ox = x;
		case SwingConstants.NORTH_EAST, SwingConstants.EAST, SwingConstants.SOUTH_EAST -> ox = x + dx;
		default -> {
		}
		}
		switch (position) {
		case SwingConstants.NORTH_WEST, SwingConstants.NORTH, SwingConstants.NORTH_EAST -> oy = y;
		case SwingConstants.SOUTH_WEST, SwingConstants.SOUTH, SwingConstants.SOUTH_EAST -> oy = y + dy;
		default -> {
		}
		}
		overlay.paintIcon(c, g, ox, oy);
	}

	@Override
	public int getIconWidth() {
		return Math.max(base.getIconWidth(), overlay.getIconWidth());
	}

	@Override
	public int getIconHeight() {
		return Math.max(base.getIconHeight(), overlay.getIconHeight());
	}
}

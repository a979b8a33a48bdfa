/*
 * Stand-in for the maker's Swing widget library: a small triangle pointing NORTH, SOUTH, EAST or
 * WEST (SwingConstants). When the component is disabled it is drawn etched, in the shadow colour
 * over the highlight colour.
 */
package com.sshtools.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ArrowIcon implements Icon {
	private static final int SIZE = 9;
	private final int direction;
	private final Color shadow;
	private final Color foreground;
	private final Color highlight;

	public ArrowIcon(int direction) {
		this(direction, null, null, null);
	}

	public ArrowIcon(int direction, Color shadow, Color foreground, Color highlight) {
		this.direction = direction;
		this.shadow = shadow;
		this.foreground = foreground;
		this.highlight = highlight;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (c != null && !c.isEnabled()) {
			g.setColor(highlight == null ? UIManager.getColor("controlLtHighlight") : highlight);
			g.fillPolygon(triangle(x + 1, y + 1));
			g.setColor(shadow == null ? UIManager.getColor("controlShadow") : shadow);
		} else if (foreground != null) {
			g.setColor(foreground);
		} else {
			g.setColor(c == null ? UIManager.getColor("Button.foreground") : c.getForeground());
		}
		g.fillPolygon(triangle(x, y));
	}

	private Polygon triangle(int x, int y) {
		int m = SIZE / 2;
		int s = SIZE - 1;
		int q = SIZE / 4;
		return switch (direction) {
		case SwingConstants.NORTH -> new Polygon(new int[] { x, x + m, x + s }, new int[] { y + s - q, y + q, y + s - q }, 3);
		case SwingConstants.EAST -> new Polygon(new int[] { x + q, x + s - q, x + q }, new int[] { y, y + m, y + s }, 3);
		case SwingConstants.WEST -> new Polygon(new int[] { x + s - q, x + q, x + s - q }, new int[] { y, y + m, y + s }, 3);
		default -> new Polygon(new int[] { x, x + m, x + s }, new int[] { y + q, y + s - q, y + q }, 3);
		};
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}

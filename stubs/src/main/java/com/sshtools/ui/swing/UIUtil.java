/* Stand-in for the maker's Swing widget library: places a component at a SwingConstants position on another or on the screen. */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

public class UIUtil {

	/**
	 * Positions comp relative to the bounds of relativeTo, or of the screen when relativeTo is
	 * null or not showing: CENTER in the middle, the compass values at the edges and corners.
	 */
	public static void positionComponent(int position, Component comp, Component relativeTo) {
		Rectangle r = relativeTo != null && relativeTo.isShowing()
				? new Rectangle(relativeTo.getLocationOnScreen(), relativeTo.getSize())
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = r.x + (r.width - comp.getWidth()) / 2;
		int y = r.y + (r.height - comp.getHeight()) / 2;
		switch (position) {
		case SwingConstants.NORTH_WEST, SwingConstants.WEST, SwingConstants.SOUTH_WEST -> x = r.x;
		case SwingConstants.NORTH_EAST, SwingConstants.EAST, SwingConstants.SOUTH_EAST -> x = r.x + r.width - comp.getWidth();
		default -> {
		}
		}
		switch (position) {
		case SwingConstants.NORTH_WEST, SwingConstants.NORTH, SwingConstants.NORTH_EAST -> y = r.y;
		case SwingConstants.SOUTH_WEST, SwingConstants.SOUTH, SwingConstants.SOUTH_EAST -> y = r.y + r.height - comp.getHeight();
		default -> {
		}
		}
		comp.setLocation(Math.max(0, x), Math.max(0, y));
	}
}

/*
 * Stand-in for the maker's RFB client library: the Swing display. Paints the remote framebuffer
 * and sends the keys and pointer events it receives to its engine while input is enabled.
 */
package com.sshtools.rfb.swing;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.sshtools.rfb.RFBDisplay;
import com.sshtools.rfb.RFBEngine;

public class SwingRFBDisplay extends JComponent implements RFBDisplay {

	private static final long serialVersionUID = 1L;

	private final RFBEngine engine;
	private volatile Image frame;
	private boolean inputEnabled = true;

	public SwingRFBDisplay(RFBEngine engine) {
		this.engine = engine;
		setFocusable(true);
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
		engine.setScreenUpdateListener(image -> {
			boolean resized = frame == null || frame.getWidth(null) != image.getWidth(null)
					|| frame.getHeight(null) != image.getHeight(null);
			frame = image;
			SwingUtilities.invokeLater(() -> {
				if (resized)
					revalidate();
				repaint();
			});
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				if (inputEnabled) {
					engine.sendPointerMove(e.getX(), e.getY());
					engine.sendPointerButton(e.getButton(), true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (inputEnabled)
					engine.sendPointerButton(e.getButton(), false);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				if (inputEnabled)
					engine.sendPointerMove(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mouseMoved(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (inputEnabled)
					engine.sendScroll(e.getWheelRotation() < 0);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				engine.releaseKeys();
			}
		});
	}

	/**
	 * A key goes to the remote desktop when none of the program's shortcuts took it. The keys that
	 * the panes around the display bind for themselves (scrolling, tabs) go to the remote desktop.
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {
		if (!inputEnabled || !boundByAncestor(KeyStroke.getKeyStrokeForEvent(e)))
			super.processKeyEvent(e);
		if (inputEnabled && !e.isConsumed() && e.getID() != KeyEvent.KEY_TYPED)
			engine.sendKeyEvent(e);
	}

	private boolean boundByAncestor(KeyStroke key) {
		for (Container c = getParent(); c instanceof JComponent; c = c.getParent())
			if (((JComponent) c).getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(key) != null)
				return true;
		return false;
	}

	@Override
	public RFBEngine getEngine() {
		return engine;
	}

	@Override
	public Component getDisplayComponent() {
		return this;
	}

	@Override
	public void setInputEnabled(boolean inputEnabled) {
		this.inputEnabled = inputEnabled;
		if (!inputEnabled)
			engine.releaseKeys();
	}

	@Override
	public Dimension getPreferredSize() {
		Image f = frame;
		return f == null ? new Dimension(640, 480) : new Dimension(f.getWidth(null), f.getHeight(null));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Image f = frame;
		if (f != null)
			g.drawImage(f, 0, 0, null);
	}
}

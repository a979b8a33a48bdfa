/*
 * Stand-in for the maker's RFB client library: the Swing display. Paints the remote framebuffer
 * and sends the keys and pointer events it receives to its engine while input is enabled.
 */
package com.sshtools.rfb.swing;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;

import javax.swing.JComponent;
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
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				send(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				send(e);
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				engine.releaseKeys();
			}
		});
	}

	private void send(KeyEvent e) {
		if (inputEnabled)
			engine.sendKeyEvent(e);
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

/*
 * Stand-in for the maker's terminal library: the Swing view of an Emulation. It paints the screen
 * and the cursor and hands the typed keys, as the bytes a VT100 sends, to a consumer.
 */
package com.sshtools.terminal.vt.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.swing.JComponent;

import com.sshtools.terminal.vt.Emulation;

public class TerminalPanel extends JComponent {
	private static final long serialVersionUID = 1L;

	private final Emulation emulation;
	private boolean underlineCursor;

	public TerminalPanel(Emulation emulation, Consumer<byte[]> keys) {
		this.emulation = emulation;
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		setBackground(Color.BLACK);
		setForeground(Color.LIGHT_GRAY);
		setOpaque(true);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		emulation.setChangeListener(this::repaint);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				String seq = switch (e.getKeyCode()) {
				case KeyEvent.VK_UP -> "\033[A";
				case KeyEvent.VK_DOWN -> "\033[B";
				case KeyEvent.VK_RIGHT -> "\033[C";
				case KeyEvent.VK_LEFT -> "\033[D";
				case KeyEvent.VK_HOME -> "\033[H";
				case KeyEvent.VK_END -> "\033[F";
				case KeyEvent.VK_DELETE -> "\033[3~";
				default -> null;
				};
				if (seq != null) {
					keys.accept(seq.getBytes(StandardCharsets.US_ASCII));
					e.consume();
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// Ctrl+Shift combinations are left to the application's accelerators.
				if (c == KeyEvent.CHAR_UNDEFINED || c == 127 || e.isControlDown() && e.isShiftDown())
					return;
				keys.accept(String.valueOf(c == '\n' && !e.isControlDown() ? '\r' : c == '\b' ? (char) 127 : c)
						.getBytes(StandardCharsets.UTF_8));
				e.consume();
			}
		});
	}

	public void setUnderlineCursor(boolean underlineCursor) {
		this.underlineCursor = underlineCursor;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.charWidth('M') * emulation.getWidth() + 8, fm.getHeight() * emulation.getHeight() + 8);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int cw = fm.charWidth('M'), ch = fm.getHeight();
		g.setColor(getForeground());
		for (int r = 0; r < emulation.getHeight(); r++)
			g.drawString(emulation.getLine(r), 4, 4 + r * ch + fm.getAscent());
		g.setXORMode(getBackground());
		int cx = 4 + Math.min(emulation.getCursorX(), emulation.getWidth() - 1) * cw, cy = 4 + emulation.getCursorY() * ch;
		if (underlineCursor)
			g.fillRect(cx, cy + ch - 2, cw, 2);
		else
			g.fillRect(cx, cy, cw, ch);
		g.setPaintMode();
	}
}

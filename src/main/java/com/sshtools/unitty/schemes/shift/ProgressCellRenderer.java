/*
 * Table cell renderer that draws a Progress as a bar, filled with a gradient up to its percentage,
 * with centred text on top. setProgress also lets it be driven directly, computing throughput
 * since the last started call.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.FontUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer extends JComponent implements TableCellRenderer {

	private static final long serialVersionUID = -2919822916651291473L;
	/**
	 * Updated only by setProgress.
	 */
	private float bytesPerSecond;
	private Color progressBackground;
	private long startedTime;
	private String text;

	private int percent;

	public ProgressCellRenderer() {
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// Bar text uses the table font at 10 pt plain.
		setFont(FontUtil.getUIManagerTableFontOrDefault("Table.font").deriveFont(10f).deriveFont(Font.PLAIN));
		setOpaque(true);
	}

	public float getBytesPerSecond() {
		return bytesPerSecond;
	}

	@Override
	public Dimension getPreferredSize() {
		// Fixed preferred size, whatever the content.
		return new Dimension(104, 20);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a Progress. The table argument is not used, which lets setProgress
		// pass null.
		Progress progress = (Progress) value;
		if (isSelected) {
			setBackground(UIManager.getColor("Table.selectionBackground"));
		} else {
			setBackground(UIManager.getColor("Table.background"));
		}
		progressBackground = progress.getBackground();
		setForeground(progress.getForeground());
		this.percent = progress.getProgress();
		this.text = progress.getText();
		return this;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		// Falls back to a darker shade of the cell background when the Progress gave no colour.
		if (progressBackground == null) progressBackground = getBackground().darker();
		Graphics2D g = (Graphics2D) graphics;
		Dimension size = getSize();
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}
		Rectangle bounds = getBounds();
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
		// The constructor's 1 px empty border shrinks a 104x20 cell to a bar area of 102x18 at
		// (1,1).
		Insets i = getBorder() == null ? new Insets(0, 0, 0, 0) : getBorder().getBorderInsets(this);
		bounds.x = i.left;
		bounds.y = i.top;
		bounds.width -= i.left + i.right;
		bounds.height -= i.top + i.bottom;
		g.setColor(progressBackground);
		// The font height is the bar height less 4, so 18 px gives a 14 pt font.
		g.setFont(new Font(g.getFont().getName(), Font.PLAIN, bounds.height - 4));
		// Fill the completed fraction of the bar with a gradient
		float scale = percent / 100f;
		// At 40%, 102 px gives a 40 px fill, since 40.8 is truncated.
		int cwidth = (int) (bounds.width * scale);
		// The gradient runs from twice-darkened at the left to the full colour at cwidth, and
		// repeats cyclically beyond that.
		GradientPaint gradient = new GradientPaint(bounds.x, bounds.y, g.getColor().darker().darker(), cwidth, bounds.y, g.getColor(), true);
		g.setPaint(gradient);
		g.fillRect(bounds.x, bounds.y, cwidth, bounds.height);
		g.setPaint(null);
		g.setColor(progressBackground.darker());
		g.drawRect(bounds.x, bounds.y, cwidth, bounds.height);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(getForeground().darker());
		if (text != null) {
			int swidth = fm.stringWidth(text);
			try {
				// Text is centred horizontally in the bar area. Its baseline sits at half height
				// plus half the maximum ascent, which roughly centres the glyphs vertically.
				g.drawString(text, (bounds.width - swidth) / 2 + bounds.x, bounds.height / 2 + fm.getMaxAscent() / 2 + bounds.y);
			} catch (NullPointerException e) {
			}
		}
	}

	public void setProgress(Progress progress) {
		// Reuses the table configuration path, with no table, to load the colours, percentage and
		// text.
		getTableCellRendererComponent(null, progress, false, false, 0, 0);
		long now = System.currentTimeMillis();
		long taken = now - startedTime;
		// Fractional seconds, at least 1 ms so a call right after started gives a finite rate:
		// 1500 ms gives 1.5.
		float seconds = Math.max(taken, 1) / 1000f;
		// 3000 bytes over 1.5 seconds gives 2000 bytes per second.
		bytesPerSecond = progress.getTransferred() / seconds;
		repaint();
	}

	public void started() {
		// Resets the clock that setProgress measures from.
		startedTime = System.currentTimeMillis();
	}
}

/*
 * Draws a square icon whose lower half is a bordered progress bar, filled in proportion to the
 * transfer service's overall progress; the upper half is left unpainted. The bar and fill colours
 * come from the look and feel, with black and gray as fallbacks.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;

class TransferIcon implements Icon{
    private int width;
    private int height;
    private Border border;
    private Color color;
    private Color bg;

    TransferIcon(int size){
        this.width = size;
        this.height = size;
        color = UIManager.getColor("ProgressBar.foreground");
        if(color == null)
            color = Color.BLACK;
        // The border field is never set before this check, so the border is always a line border
        // in the resolved foreground colour.
        if(border == null)
            border = BorderFactory.createLineBorder(color);
        bg = UIManager.getColor("Panel.background");
        if(bg == null)
            bg = Color.GRAY;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int h = this.height / 2;
        this.border.paintBorder(c, g, x, y + h, this.width, h);
        Insets i = this.border.getBorderInsets(c);
        // Each inset grows by one to leave a one-pixel gap between border and fill. For example,
        // with a one-pixel line border and size 16: h = 8, insets become 2, so aw = 12 and ah = 4.
        i.left++;
        i.right++;
        i.top++;
        i.bottom++;
        int aw = this.width - i.left - i.right;
        int ah = h - i.top - i.bottom;
        g.setColor(this.bg);
        g.fillRect(x + i.left, y + i.top + h, aw, ah);
        // Overall progress is a 0 to 100 percentage, so 50 with aw = 12 fills 6 pixels.
        int p = (int) (TransferServiceImpl.getInstance().getOverallProgress() /100f * aw);
        g.setColor(this.color);
        g.fillRect(x + i.left, y + i.top + h, p, ah);
    }

    @Override
    public int getIconWidth() {
        return this.width;
    }

    @Override
    public int getIconHeight() {
        return this.height;
    }

}

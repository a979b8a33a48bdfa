/*
 * A Swing label that acts as one element of a status bar. It carries a layout weight, a lowered
 * bevel border and an optional fixed width that pins its minimum, preferred and maximum sizes to
 * one value. The bar is handed in through init and kept for getStatusBar; cleanUp does nothing.
 */
package com.sshtools.unitty.ui;

import com.sshtools.unitty.StatusBar;
import com.sshtools.unitty.StatusElement;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class SwingStatusLabel extends JLabel implements StatusElement {
    private StatusBar statusBar;
    private double weight = 1;
    private int fixedWidth;

    public SwingStatusLabel() {
        this(1);
    }

    public SwingStatusLabel(double weight) {
        this(null, weight);
    }

    public SwingStatusLabel(String text, double weight) {
        this(text, weight, -1);
    }

    public SwingStatusLabel(String text, double weight, int fixedWidth) {
        super(text);
        setWeight(weight);
        setBorder(BorderFactory.createLoweredBevelBorder());
        this.fixedWidth = fixedWidth;
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public Dimension getMaximumSize() {
        return fixedWidth == -1 ? super.getMaximumSize() : getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return fixedWidth == -1 ? super.getMinimumSize() : getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // A fixed width of -1 means "not fixed". Otherwise, with a fixed width of 120, the label
        // reports 120 wide while the height still comes from its own text and font, so a bar can
        // neither stretch nor shrink it.
        return fixedWidth == -1 ? super.getPreferredSize()
                : new Dimension(fixedWidth, super.getPreferredSize().height);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    public void init(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    private void setWeight(double weight) {
        this.weight = weight;
    }
}

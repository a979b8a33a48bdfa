/*
 * Places visible children left to right in rows, starting a new row when the next child would
 * reach the available width, the way text wraps. layoutContainer gives each child its preferred
 * size inside the container's own width. The minimum and preferred size queries run the same row
 * walk against the width of the container's parent, so the container asks to be as wide as its
 * parent and only as tall as its wrapped rows. Children are visited in the container's index
 * order.
 */
package com.sshtools.unitty.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WrappingLayout implements LayoutManager {
    private Map<Component, String> componentMap = new HashMap<Component, String>();
    private List<Component> components = new ArrayList<Component>();

    @Override
    public void addLayoutComponent(String name, Component comp) {
        components.add(comp);
        componentMap.put(comp, name);
    }

    @Override
    public void layoutContainer(final Container parent) {
        Dimension size = parent.getSize();
        System.out.println("doing layout " + size);
        int w = size.width;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension componentPreferredDimension =
                    c.getPreferredSize();
                // The >= test means a child whose right edge would land exactly on the width also
                // wraps. With width 200, x at 150 and a child 50 wide, 200 >= 200 sends the child
                // to x 0, one row-height lower. When the wrap happens at x 0, rowHeight is still
                // 0, so no empty row is added.
                if ((x + componentPreferredDimension.width) >= w) {
                    x = 0;
                    y += rowHeight;
                    rowHeight = 0;
                }
                c.setBounds(x, y, componentPreferredDimension.width,
                    componentPreferredDimension.height);
                rowHeight = Math.max(rowHeight,
                        componentPreferredDimension.height);
                x += componentPreferredDimension.width;
            }
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // The width comes from the parent of the container, so the container must already sit
        // inside one. While that parent has no positive width, the loop is skipped and the result
        // is 0 by 0.
        Dimension size = parent.getParent().getSize();
        int w = size.width;
        int h = 0;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        if (w > 0) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Dimension componentMinimumSize =
                        c.getMinimumSize();
                    if ((x + componentMinimumSize.width) >= w) {
                        x = 0;
                        y += rowHeight;
                        rowHeight = 0;
                    }
                    rowHeight = Math.max(rowHeight,
                            componentMinimumSize.height);
                    x += componentMinimumSize.width;
                    // Height tracks the lowest bottom edge seen so far, so the result covers the
                    // tallest child of the last row as well as all earlier rows.
                    h = Math.max(h, y + componentMinimumSize.height);
                }
            }
        }
        System.out.println("Min layout :  " + w + "," + h);
        return new Dimension(w, h);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension size = parent.getParent().getSize();
        System.out.println("Parent " + parent.getParent() + " size " + size);
        int w = size.width;
        int h = 0;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        // This is the same walk as the minimum size, but it measures preferred sizes, which match
        // what layoutContainer actually places.
        if (w > 0) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Dimension componentPreferredSize =
                        c.getPreferredSize();
                    if ((x + componentPreferredSize.width) >= w) {
                        x = 0;
                        y += rowHeight;
                        rowHeight = 0;
                    }
                    rowHeight = Math.max(rowHeight,
                            componentPreferredSize.height);
                    x += componentPreferredSize.width;
                    h = Math.max(h, y + componentPreferredSize.height);
                }
            }
        }
        System.out.println("Pref layout :  " + w + "," + h);
        return new Dimension(w, h);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        components.remove(comp);
        componentMap.remove(comp);
    }
}

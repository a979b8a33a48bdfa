/*
 * Lays out one row of children, each registered with a string constraint. FIXED children are
 * always placed, and numbered ones are placed from the index in first onward while they fit the
 * width left after the FIXED ones. Children that do not fit or lie before first get zero bounds.
 * left, right and setFirst move the start of the run, and willOverflow and getLastVisibleIndex
 * repeat the fitting sum so callers can show scroll arrows and bring an index into view. Fitting
 * sums leave out the gaps that layoutContainer puts between children.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressPanelLayout implements LayoutManager {
    final static String FIXED = "fixed";
    /**
     * Filled by Container.add with a String constraint; a child added without one has no entry and
     * parses as -1.
     */
    private Map<Component, String> constraints = new HashMap<Component, String>();

    /**
     * Lowest numbered index placed; -1 means unset, and then every numbered child qualifies, since
     * no parsed index is below -1.
     */
    private int first = -1;

    private int gap = 2;

    public AddressPanelLayout() {
        this(null);
    }

    public AddressPanelLayout(Component expandComponent) {

    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        constraints.put(comp, name);
    }

    public int getFirst() {
        return first;
    }

    public int getGap() {
        return gap;
    }

    /**
     * Sums preferred widths of visible numbered children from first on and returns the child index
     * of the last one whose running total stays below the available width, or 0 if none does.
     * Widths 40, 40, 40 in 100 give 1. A total exactly equal to the width stops here, while
     * layoutContainer still places that child.
     */
    public int getLastVisibleIndex(Container target) {
        synchronized (target.getTreeLock()) {
            int count = target.getComponentCount();
            int available = getAvailableWidth(target);
            List<Component> placed = new ArrayList<Component>();
            int taken = 0;
            int h = 0;
            int lastVisible = 0;
            for (int i = 0; i < count; i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension z = c.getPreferredSize();
                    h = Math.max(z.height, h);
                    String con = constraints.get(c);
                    if (!FIXED.equals(con) && parseIndex(con) >= first) {
                        placed.add(c);
                        taken += z.width;
                        if (taken >= available)
                            return lastVisible;
                        lastVisible = i;
                    }
                }
            }
            return lastVisible;
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int x = insets.left;
            int y = insets.top;
            int count = target.getComponentCount();
            int available = getAvailableWidth(target);

            List<Component> placed = new ArrayList<Component>();
            int taken = 0;
            int h = 0;
            boolean full = false;
            for (int i = 0; i < count; i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension z = c.getPreferredSize();
                    h = Math.max(z.height, h);
                    String con = constraints.get(c);
                    // Once one child is left out, every later one is too, so the row has no gap.
                    if (!FIXED.equals(con) && parseIndex(con) >= first && !full) {
                        placed.add(c);
                        taken += z.width;
                        // Before this add the total fitted, so only the child just added is
                        // dropped, and the row is marked full.
                        while (taken > available && placed.size() > 0) {
                            Component dropped = placed.remove(placed.size() - 1);
                            taken -= dropped.getPreferredSize().width;
                            full = true;
                        }
                    }
                }
            }

            for (int i = 0; i < count; i++) {
                Component c = target.getComponent(i);
                Dimension z = c.getPreferredSize();
                String con = constraints.get(c);
                // Any other child gets zero bounds, which keeps it out of view while it stays
                // registered.
                if ((c.isVisible() && FIXED.equals(con)) || placed.contains(c)) {
                    c.setBounds(x, y, z.width, h);
                    x += z.width + gap;
                } else
                    c.setBounds(0, 0, 0, 0);
            }
        }
    }

    public void left() {
        // Starting from -1 this gives 0.
        first = Math.max(0, --first);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int count = target.getComponentCount();
            Dimension d = new Dimension(insets.left, 0);

            Component c = null;
            Dimension s = null;

            // Sum the widths and find the largest height of the visible
            // fixed components
            int fixedCount = 0;
            for (int i = 0; i < count; i++) {
                c = target.getComponent(i);
                if (c.isVisible()) {
                    s = c.getMinimumSize();
                    String con = constraints.get(c);
                    if (FIXED.equals(con)) {
                        d.width += s.width + gap;
                        d.height = Math.max(d.height, insets.top + insets.bottom + s.height);
                        fixedCount++;
                    }
                }
            }
            if (fixedCount > 0)
                d.width -= gap;
            return d;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int count = target.getComponentCount();
            Dimension d = new Dimension(insets.left, 0);

            Component c = null;
            Dimension s = null;

            for (int i = 0; i < count; i++) {
                c = target.getComponent(i);
                if (c.isVisible()) {
                    String con = constraints.get(c);
                    if (parseIndex(con) == -1 || parseIndex(con) >= first) {
                        s = c.getPreferredSize();
                        d.width += s.width + gap;
                        d.height = Math.max(d.height, insets.top + insets.bottom + s.height);
                    }
                }
            }
            if (count > 0)
                d.width -= gap;
            return d;
        }
    }

    @Override
    public void removeLayoutComponent(Component c) {
        constraints.remove(c);

    }

    public void right() {
        // The cap counts every registered child, FIXED ones included.
        first = Math.min(constraints.size() - 1, ++first);
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * True once the visible numbered children from first on, summed without gaps, exceed the
     * available width, the same test that makes layoutContainer leave a child out.
     */
    public boolean willOverflow(Container target) {
        synchronized (target.getTreeLock()) {
            int count = target.getComponentCount();
            int available = getAvailableWidth(target);

            List<Component> placed = new ArrayList<Component>();
            int taken = 0;
            int h = 0;
            for (int i = 0; i < count; i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension z = c.getPreferredSize();
                    h = Math.max(z.height, h);
                    String con = constraints.get(c);
                    if (!FIXED.equals(con) && parseIndex(con) >= first) {
                        placed.add(c);
                        taken += z.width;
                        if (taken > available) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * FIXED, null and any other non-numeric constraint give -1, since Integer.parseInt throws
     * NumberFormatException for them.
     */
    int parseIndex(String constraint) {
        try {
            return Integer.parseInt(constraint);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Container width less insets, less each FIXED child's width plus one gap. A 300 wide
     * container with one 50 wide FIXED child and gap 2 gives 248.
     */
    private int getAvailableWidth(Container target) {
        Insets insets = target.getInsets();
        Dimension s = target.getSize();
        int count = target.getComponentCount();
        int available = s.width - insets.left - insets.right;
        for (int i = 0; i < count; i++) {
            Component c = target.getComponent(i);
            String con = constraints.get(c);
            if (FIXED.equals(con)) {
                available -= c.getPreferredSize().width + gap;
            }
        }
        return available;
    }

}

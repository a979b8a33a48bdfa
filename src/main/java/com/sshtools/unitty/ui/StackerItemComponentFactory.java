/*
 * Factory for one item's component, given its category, model row and selection state.
 */
package com.sshtools.unitty.ui;

import javax.swing.JComponent;

public interface StackerItemComponentFactory {

	JComponent createItemComponent(StackerPanel stackerPanel, Object category, Object item, int row, boolean selected);
}

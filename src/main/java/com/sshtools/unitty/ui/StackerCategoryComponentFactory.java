/*
 * Factory for the header component shown above each category's items.
 */
package com.sshtools.unitty.ui;

import javax.swing.JComponent;

public interface StackerCategoryComponentFactory {

	JComponent createCategoryComponent(Object category);
}

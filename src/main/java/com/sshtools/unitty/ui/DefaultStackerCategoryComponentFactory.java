/*
 * Renders a category header as a plain label of the category's toString, in the look-and-feel
 * label font at twice its size.
 */
package com.sshtools.unitty.ui;

import com.sshtools.ui.swing.FontUtil;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DefaultStackerCategoryComponentFactory implements StackerCategoryComponentFactory {

	@Override
	public JComponent createCategoryComponent(Object category) {
		JLabel l = new JLabel(category.toString());
		Font f = FontUtil.getUIManagerLabelFontOrDefault("Label.font");
		// Doubling the size sets headers apart from items, e.g. a 12pt label font becomes 24pt.
		l.setFont(f.deriveFont(f.getSize() * 2.0f));
		return l;
	}

}

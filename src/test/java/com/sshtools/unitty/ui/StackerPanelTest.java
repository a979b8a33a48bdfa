/*
 * Checks that StackerPanel keeps its labels in step with a DefaultStackerCategoryModel. Rows
 * removed from the model leave the panel, rows added without a category fall under "Default", and
 * a null model leaves no labels. Each test reads the panel's text through labels().
 */
package com.sshtools.unitty.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class StackerPanelTest {

	@Test
	void removedRowsLeaveModelAndPanel() {
		DefaultStackerCategoryModel model = new DefaultStackerCategoryModel();
		model.addElement("a", "A");
		model.addElement("b", "B");
		model.addElement("c", "C");
		model.addElement("d", "D");
		model.addElement("e", "A");
		StackerPanel panel = new StackerPanel(model);

		// The size drops from 5 to 3, so both ends of the range are removed ("b" and "c"). The
		// panel then groups "a" and "e" under the one "A" heading.
		model.removeRange(1, 2);
		assertEquals(3, model.getSize());
		assertEquals("D", model.getCategory(1));
		assertEquals("A", model.getCategory(2));
		assertEquals(List.of("A", "a", "e", "D", "d"), labels(panel, new ArrayList<>()));

		model.removeElement("a");
		assertEquals(List.of("A", "e", "D", "d"), labels(panel, new ArrayList<>()));
	}

	@Test
	void insertedRowsTakeTheDefaultCategoryAndNoModelShowsNothing() {
		DefaultStackerCategoryModel model = new DefaultStackerCategoryModel();
		model.addElement("a", "A");
		StackerPanel panel = new StackerPanel(model);

		// Neither call names a category, so "b", "c" and "d" all take "Default". The expected list
		// still puts "A" first, although "b" is now at index 0.
		model.insertElementAt("b", 0);
		model.addAll(List.of("c", "d"));
		assertEquals("Default", model.getCategory(0));
		assertEquals(List.of("A", "a", "Default", "b", "c", "d"), labels(panel, new ArrayList<>()));

		panel.setModel(null);
		assertEquals(List.of(), labels(panel, new ArrayList<>()));
	}

	/**
	 * Walks the component tree depth first and appends each JLabel's text to the one list that is
	 * passed down and returned. A container that is not a JLabel is searched but adds no text.
	 */
	private static List<String> labels(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				texts.add(((JLabel) child).getText());
			} else if (child instanceof Container) {
				labels((Container) child, texts);
			}
		}
		return texts;
	}
}

/*
 * Fills a categorised list model with six items and shows it in a StackerPanel. A row of buttons
 * under it adds and removes items while the program runs. Each button runs its change on the model
 * and then asks the frame's content to lay itself out again. The first program argument, if given,
 * sets the starting window width.
 */
package examples;

import com.sshtools.unitty.ui.DefaultStackerCategoryModel;
import com.sshtools.unitty.ui.StackerPanel;
import com.sshtools.unitty.ui.WrappingLayout;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows items under category headers in a StackerPanel, with buttons in a WrappingLayout row
 * that add and remove items. Narrow the window to see the buttons wrap.
 */
public class StackerExample {

	public static void main(String[] args) {
		// The model and all components are made and changed on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			DefaultStackerCategoryModel model = new DefaultStackerCategoryModel();
			model.addElement("Apple", "Fruit");
			model.addElement("Carrot", "Vegetables");
			model.addElement("Banana", "Fruit");
			model.addElement("Walnut", "Nuts");
			model.addElement("Leek", "Vegetables");
			model.addElement("Cherry", "Fruit");

			JPanel buttons = new JPanel(new WrappingLayout());
			// A one-element array lets the lambdas increase a shared counter, since captured
			// locals can't be reassigned. Nuts and herbs share this count, giving "Nut 1", then
			// "Herb 2".
			int[] added = new int[1];
			button(buttons, "Add a nut", () -> model.addElement("Nut " + ++added[0], "Nuts"));
			// "Herbs" is not used by any item added above, so the first click adds a category that
			// wasn't there before.
			button(buttons, "Add a herb", () -> model.addElement("Herb " + ++added[0], "Herbs"));
			button(buttons, "Remove the first", () -> {
				if (model.getSize() > 0) {
					model.remove(0);
				}
			});
			button(buttons, "Remove rows 1 to 2", () -> {
				// The guard needs at least three items, so that index 2 exists.
				if (model.getSize() > 2) {
					model.removeRange(1, 2);
				}
			});

			JFrame frame = new JFrame("Stacker example");
			frame.getContentPane().add(new JScrollPane(new StackerPanel(model)), BorderLayout.CENTER);
			frame.getContentPane().add(buttons, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// For example, the argument "300" gives a 300 by 480 window, narrow enough for the
			// buttons to wrap.
			frame.setSize(args.length > 0 ? Integer.parseInt(args[0]) : 640, 480);
			frame.setVisible(true);
		});
	}

	private static void button(JPanel panel, String text, Runnable r) {
		JButton b = new JButton(text);
		b.addActionListener(e -> {
			r.run();
			// The button row's parent is the content pane, so both the stacker and the buttons are
			// laid out again after the change.
			panel.getParent().revalidate();
		});
		panel.add(b);
	}
}

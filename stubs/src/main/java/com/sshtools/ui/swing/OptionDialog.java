/*
 * Stand-in for the maker's Swing widget library: error and choice dialogs. They may be called from
 * any thread; the dialog runs on the event thread and the call waits for it to close.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.sshtools.ui.Option;

public class OptionDialog {

	public static void error(Component parent, String title, Throwable exception) {
		error(parent, title, null, exception);
	}

	/**
	 * Shows the message with the exception's own message below it. A null message shows only the
	 * exception's.
	 */
	public static void error(Component parent, String title, String message, Throwable exception) {
		String detail = exception == null ? null
				: exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
		String text = message == null ? detail : detail == null || detail.equals(message) ? message : message + "\n" + detail;
		onEventThread(() -> JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE));
	}

	/**
	 * Offers one button per option, with the option's mnemonic and description. Returns the chosen
	 * option, or null when the dialog is closed without a choice.
	 */
	public static Option prompt(Component parent, int messageType, String title, Object message, Option[] options,
			Option defaultOption) {
		JButton[] buttons = new JButton[options.length];
		Option[] chosen = new Option[1];
		onEventThread(() -> {
			JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION);
			for (int i = 0; i < options.length; i++) {
				JButton b = buttons[i] = new JButton(options[i].getText());
				b.setMnemonic(Character.toUpperCase(options[i].getMnemonic()));
				b.setToolTipText(options[i].getDescription());
				b.addActionListener(e -> pane.setValue(b));
			}
			pane.setOptions(buttons);
			pane.setInitialValue(buttons[Math.max(0, Arrays.asList(options).indexOf(defaultOption))]);
			JDialog dialog = pane.createDialog(parent, title);
			dialog.setVisible(true);
			dialog.dispose();
			int idx = Arrays.asList(buttons).indexOf(pane.getValue());
			chosen[0] = idx == -1 ? null : options[idx];
		});
		return chosen[0];
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
		}
	}
}

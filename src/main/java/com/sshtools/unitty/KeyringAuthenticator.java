package com.sshtools.unitty;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Supplies the passwords of the users of a scheme: through the {@link Prompter} registered under
 * the scheme's name, or else by asking in a password dialog.
 */
public class KeyringAuthenticator {

	/**
	 * Asks for the password of a user. Returns null when the user gives none.
	 */
	public interface Prompter {
		char[] prompt(Component parent, KeyringAuthenticator keyringAuthenticator, String userName,
				char[] passwordChars);
	}

	private final Map<String, Prompter> prompters = Collections.synchronizedMap(new HashMap<>());

	public Map<String, Prompter> getPrompters() {
		return prompters;
	}

	/**
	 * @return the password, or null when the user cancels
	 */
	public char[] getPassword(Component parent, String scheme, String userName, char[] passwordChars) {
		Prompter p = scheme == null ? null : prompters.get(scheme);
		if (p == null) {
			p = this::promptPassword;
		}
		return p.prompt(parent, this, userName, passwordChars);
	}

	private char[] promptPassword(Component parent, KeyringAuthenticator authenticator, String userName,
			char[] passwordChars) {
		JPasswordField field = new JPasswordField(passwordChars == null ? "" : new String(passwordChars), 20);
		String label = userName == null ? "Password" : "Password for " + userName;
		JOptionPane pane = new JOptionPane(new Object[] { label, field }, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		Runnable ask = () -> {
			JDialog dialog = pane.createDialog(parent, "Password");
			dialog.addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowGainedFocus(WindowEvent e) {
					field.requestFocusInWindow();
				}
			});
			dialog.setVisible(true);
			dialog.dispose();
		};
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (InterruptedException | InvocationTargetException e) {
				return null;
			}
		}
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? field.getPassword() : null;
	}
}

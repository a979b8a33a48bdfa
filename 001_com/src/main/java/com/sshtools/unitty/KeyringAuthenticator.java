package com.sshtools.unitty;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
		int[] result = new int[1];
		Runnable ask = () -> result[0] = JOptionPane.showConfirmDialog(parent, field, "Password for " + userName,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (InterruptedException | InvocationTargetException e) {
				return null;
			}
		}
		return result[0] == JOptionPane.OK_OPTION ? field.getPassword() : null;
	}
}

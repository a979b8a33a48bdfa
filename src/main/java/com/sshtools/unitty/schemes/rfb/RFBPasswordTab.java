package com.sshtools.unitty.schemes.rfb;

import com.sshtools.profile.ResourceProfile;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Keeps the password for servers that use VNC authentication. With none kept, the user is asked
 * when the server wants one.
 */
public class RFBPasswordTab<T> extends RFBTab<T> {

	private static final long serialVersionUID = 1L;
	public static final String PASSWORD = "RFB.Password";

	private final JPasswordField password = new JPasswordField(16);

	public RFBPasswordTab(String category) {
		super(category, "Password");
		add(new JLabel("Password"));
		add(password);
		add(new JLabel("Leave empty to be asked when connecting."), "span 2");
	}

	@Override
	void load(ResourceProfile<T> profile) {
		password.setText(profile.getApplicationProperty(PASSWORD, ""));
	}

	@Override
	public void applyTab() {
		String pw = new String(password.getPassword());
		getConnectionProfile().setApplicationProperty(PASSWORD, pw.isEmpty() ? null : pw);
	}
}

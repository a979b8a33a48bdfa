package com.sshtools.unitty.schemes.rfb;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edits the host and port of the RFB server. The profile's URI takes the tab's scheme.
 */
public class RFBHostTab<T> extends RFBTab<T> {

	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PORT = 5900;

	private final String scheme;
	private final JTextField host = new JTextField(20);
	private final JTextField port = new JTextField(6);

	public RFBHostTab(String category) {
		this(category, "vnc");
	}

	public RFBHostTab(String category, String scheme) {
		super(category, "Host");
		this.scheme = scheme;
		add(new JLabel("Host"));
		add(host);
		add(new JLabel("Port"));
		// "growx 0" stops the short port field from stretching across the growing column.
		add(port, "growx 0");
	}

	@Override
	void load(ResourceProfile<T> profile) {
		URI uri = profile.getURI();
		host.setText(uri == null || uri.getHost() == null ? "" : uri.getHost());
		// getPort gives -1 when the URI names no port, and 5900 is shown in that case.
		port.setText(String.valueOf(uri == null || uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort()));
	}

	@Override
	public boolean validateTab() {
		String error = null;
		try {
			int p = Integer.parseInt(port.getText().trim());
			if (p < 1 || p > 65535)
				error = "The port must be between 1 and 65535.";
		} catch (NumberFormatException nfe) {
			error = "The port must be a number.";
		}
		// Checked after the port, so an empty host overrides any port error and is the only
		// message shown.
		if (host.getText().trim().isEmpty())
			error = "Enter the host of the server.";
		if (error != null)
			JOptionPane.showMessageDialog(this, error, "Host", JOptionPane.ERROR_MESSAGE);
		return error == null;
	}

	@Override
	public void applyTab() {
		URI old = getConnectionProfile().getURI();
		String path = old == null || old.getPath() == null || old.getPath().isEmpty() ? "/" : old.getPath();
		try {
			getConnectionProfile().setURI(
					new URI(scheme + "://" + host.getText().trim() + ":" + port.getText().trim() + path));
		} catch (URI.MalformedURIException e) {
			// Rethrown unchecked, because applyTab declares no checked exceptions.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}

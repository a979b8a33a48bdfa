/*
 * Stand-in for the maker's application framework: the "Host" tab of the connection settings,
 * editing the host, port, user and path of a profile's URI for one scheme. Each field is hidden
 * (0), required (1) or optional (2). Subclasses may add fields (MigLayout, two columns: label,
 * field) around the user field and store more in the URI's user part.
 */
package com.sshtools.appframework.ui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.ui.swing.XTextField;

import net.miginfocom.swing.MigLayout;

public class DefaultURIConnectionHostTab<T> extends JPanel implements SshToolsConnectionTab<T> {
	private static final long serialVersionUID = 1L;
	private static final int HIDDEN = 0;
	private static final int REQUIRED = 1;

	private final String scheme;
	private JTextField hostField;
	private JTextField portField;
	protected JTextField userField;
	private JTextField pathField;
	private final int showHost;
	private final int showPort;
	private final int defaultPort;
	private final int showUser;
	private final int showPath;
	private JComponent focus;
	private ResourceProfile<T> profile;

	public DefaultURIConnectionHostTab(String scheme, int showHost, int showPort, int defaultPort, int showUser,
			int showPath) {
		super(new MigLayout("wrap 2", "[][grow, fill, 240::]"));
		this.scheme = scheme;
		this.showHost = showHost;
		this.showPort = showPort;
		this.defaultPort = defaultPort;
		this.showUser = showUser;
		this.showPath = showPath;
		if (showHost != HIDDEN) {
			hostField = addField("Host", new XTextField());
			focusOn(hostField);
		}
		if (showPort != HIDDEN)
			portField = addField("Port", new XTextField(defaultPort > 0 ? String.valueOf(defaultPort) : ""));
		if (showUser != HIDDEN)
			addUserField(showUser);
		if (showPath != HIDDEN)
			pathField = addField("Path", new XTextField());
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && focus != null)
				focus.requestFocusInWindow();
		});
	}

	private JTextField addField(String label, JTextField field) {
		add(new JLabel(label));
		add(field);
		return field;
	}

	protected void addUserField(int showUser) {
		userField = addField(getUserText(), new XTextField());
	}

	protected String getUserText() {
		return "User";
	}

	/** The component that takes the focus when the tab is shown; the last one named wins. */
	protected void focusOn(JComponent component) {
		focus = component;
	}

	protected String getUserValue() {
		return userField == null ? "" : userField.getText().trim();
	}

	/** Puts the user into the URI's user part. */
	protected void processUserUriPortion(URI uri) throws URI.MalformedURIException {
		if (!getUserValue().equals(""))
			uri.setUserinfo(URLEncoder.encode(getUserValue(), StandardCharsets.UTF_8));
	}

	protected void setBasicFieldsFromProfile(ResourceProfile<T> profile) {
		URI uri = profile == null ? null : profile.getURI();
		if (hostField != null)
			hostField.setText(uri == null || uri.getHost() == null ? "" : uri.getHost());
		if (portField != null)
			portField.setText(uri != null && uri.getPort() > 0 ? String.valueOf(uri.getPort())
					: defaultPort > 0 ? String.valueOf(defaultPort) : "");
		if (userField != null)
			userField.setText(profile == null || profile.getUsername() == null ? ""
					: URLDecoder.decode(profile.getUsername(), StandardCharsets.UTF_8));
		if (pathField != null)
			pathField.setText(uri == null || uri.getPath() == null ? "" : uri.getPath());
	}

	@Override
	public void setConnectionProfile(ResourceProfile<T> profile) {
		this.profile = profile;
		setBasicFieldsFromProfile(profile);
	}

	@Override
	public ResourceProfile<T> getConnectionProfile() {
		return profile;
	}

	@Override
	public String getTabTitle() {
		return "Host";
	}

	@Override
	public String getTabCategory() {
		return "Connection";
	}

	@Override
	public Component getTabComponent() {
		return this;
	}

	@Override
	public boolean validateTab() {
		String error = null;
		if (showHost == REQUIRED && hostField.getText().trim().isEmpty())
			error = "Please enter a host.";
		else if (showPort == REQUIRED && portField.getText().trim().isEmpty())
			error = "Please enter a port.";
		else if (showUser == REQUIRED && getUserValue().isEmpty())
			error = "Please enter a " + getUserText().toLowerCase() + ".";
		else if (showPath == REQUIRED && pathField.getText().trim().isEmpty())
			error = "Please enter a path.";
		else if (portField != null && !portField.getText().trim().isEmpty()) {
			try {
				int port = Integer.parseInt(portField.getText().trim());
				if (port < 1 || port > 65535)
					error = "The port must be between 1 and 65535.";
			} catch (NumberFormatException nfe) {
				error = "The port must be a number.";
			}
		}
		if (error == null) {
			try {
				buildURI();
			} catch (URI.MalformedURIException e) {
				error = "Invalid location. " + e.getMessage();
			}
		}
		if (error != null)
			JOptionPane.showMessageDialog(this, error, getTabTitle(), JOptionPane.WARNING_MESSAGE);
		return error == null;
	}

	@Override
	public void applyTab() {
		if (profile != null) {
			try {
				profile.setURI(buildURI());
			} catch (URI.MalformedURIException e) {
				throw new IllegalStateException("Invalid location, validateTab() first.", e);
			}
		}
	}

	private URI buildURI() throws URI.MalformedURIException {
		String host = hostField == null ? "" : hostField.getText().trim();
		String port = portField == null ? "" : portField.getText().trim();
		String path = pathField == null ? "" : pathField.getText().trim();
		URI uri = new URI(scheme + "://" + (host.indexOf(':') != -1 ? "[" + host + "]" : host)
				+ (port.isEmpty() ? "" : ":" + port) + (path.isEmpty() || path.startsWith("/") ? path : "/" + path));
		processUserUriPortion(uri);
		return uri;
	}
}

/*
 * Base for the terminal settings tabs: it lays out labelled rows and wires the connection tab
 * interface to each subclass's load and save. setConnectionProfile remembers the profile and fills
 * the fields from it. applyTab writes the fields back to that same profile, so it must come after
 * setConnectionProfile.
 */
package com.sshtools.unitty.schemes.terminal;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.ProtocolProvider;

import net.miginfocom.swing.MigLayout;

/**
 * A tab of terminal settings, kept in the profile's application properties.
 */
abstract class AbstractTerminalTab extends JPanel implements SshToolsConnectionTab<ProtocolProvider<TerminalVirtualTerminal>> {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String category;
	private ResourceProfile<ProtocolProvider<TerminalVirtualTerminal>> profile;

	AbstractTerminalTab(String title, String category) {
		// Two columns, wrapping after every second component: labels keep their width and fields
		// grow to fill the rest.
		super(new MigLayout("wrap 2", "[][grow,fill]"));
		this.title = title;
		this.category = category;
	}

	/**
	 * The label and field fill the two columns, so each call adds exactly one row.
	 */
	void addRow(String label, Component field) {
		add(new JLabel(label));
		add(field);
	}

	/**
	 * Shows the profile's settings in the fields.
	 */
	abstract void load(ResourceProfile<?> profile);

	/**
	 * Writes the fields to the profile.
	 */
	abstract void save(ResourceProfile<?> profile);

	@Override
	public void setConnectionProfile(ResourceProfile<ProtocolProvider<TerminalVirtualTerminal>> profile) {
		this.profile = profile;
		load(profile);
	}

	@Override
	public ResourceProfile<ProtocolProvider<TerminalVirtualTerminal>> getConnectionProfile() {
		return profile;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public String getTabCategory() {
		return category;
	}

	@Override
	public Component getTabComponent() {
		return this;
	}

	@Override
	public boolean validateTab() {
		// No field is checked here; every tab is accepted as it stands.
		return true;
	}

	@Override
	public void applyTab() {
		save(profile);
	}
}

/*
 * Edits the script text that TerminalVirtualTerminal splits at newlines on connect, sending each
 * non-blank line.
 */
package com.sshtools.unitty.schemes.terminal;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.sshtools.profile.ResourceProfile;

/**
 * Lines sent to the host, each followed by Return, once the terminal is connected.
 */
public class TerminalScriptTab extends AbstractTerminalTab {

	private static final long serialVersionUID = 1L;

	private final JTextArea script = new JTextArea(8, 30);

	public TerminalScriptTab(String category) {
		super("Script", category);
		// The label and text area each span both columns, and the scroll pane takes any spare
		// space.
		add(new JLabel("Lines sent once connected"), "span 2");
		add(new JScrollPane(script), "span 2, grow, push");
	}

	@Override
	void load(ResourceProfile<?> profile) {
		// An unset script shows as an empty area.
		script.setText(profile.getApplicationProperty(TerminalVirtualTerminal.SCRIPT, ""));
	}

	@Override
	void save(ResourceProfile<?> profile) {
		profile.setApplicationProperty(TerminalVirtualTerminal.SCRIPT, script.getText());
	}
}

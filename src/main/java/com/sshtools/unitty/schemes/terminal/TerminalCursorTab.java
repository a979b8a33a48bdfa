/*
 * Edits one boolean, the underline-cursor flag: combo index 0, Block, stores false and index 1,
 * Underline, stores true.
 */
package com.sshtools.unitty.schemes.terminal;

import javax.swing.JComboBox;

import com.sshtools.profile.ResourceProfile;

/**
 * The shape of the terminal's cursor.
 */
public class TerminalCursorTab extends AbstractTerminalTab {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> style = new JComboBox<>(new String[] { "Block", "Underline" });

	public TerminalCursorTab(String category) {
		super("Cursor", category);
		addRow("Cursor", style);
	}

	@Override
	void load(ResourceProfile<?> profile) {
		// With the property unset the box shows Block.
		style.setSelectedIndex(profile.getApplicationPropertyBoolean(TerminalVirtualTerminal.UNDERLINE_CURSOR, false) ? 1 : 0);
	}

	@Override
	void save(ResourceProfile<?> profile) {
		// Stored as the text "true" or "false".
		profile.setApplicationProperty(TerminalVirtualTerminal.UNDERLINE_CURSOR, String.valueOf(style.getSelectedIndex() == 1));
	}
}

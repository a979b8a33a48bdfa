/*
 * Edits the font size and the dark-background flag that TerminalVirtualTerminal reads when it
 * builds its panel.
 */
package com.sshtools.unitty.schemes.terminal;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.sshtools.profile.ResourceProfile;

/**
 * The font size and colours of the terminal.
 */
public class TerminalDisplayTab extends AbstractTerminalTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 14 and is held between 6 and 72 in steps of 1.
	 */
	private final JSpinner fontSize = new JSpinner(new SpinnerNumberModel(14, 6, 72, 1));
	private final JCheckBox dark = new JCheckBox("Light text on a dark background");

	public TerminalDisplayTab(String category) {
		super("Display", category);
		addRow("Font size", fontSize);
		addRow("", dark);
	}

	@Override
	void load(ResourceProfile<?> profile) {
		// An unset or non-numeric size shows as 14, and an unset flag shows as a dark background,
		// the same defaults the terminal uses.
		fontSize.setValue(TerminalVirtualTerminal.intProperty(profile, TerminalVirtualTerminal.FONT_SIZE, 14));
		dark.setSelected(profile.getApplicationPropertyBoolean(TerminalVirtualTerminal.DARK, true));
	}

	@Override
	void save(ResourceProfile<?> profile) {
		// The number model gives an Integer here, so the cast holds.
		profile.setApplicationProperty(TerminalVirtualTerminal.FONT_SIZE, (Integer) fontSize.getValue());
		profile.setApplicationProperty(TerminalVirtualTerminal.DARK, String.valueOf(dark.isSelected()));
	}
}

/*
 * Edits the terminal type, columns and rows, which TerminalVirtualTerminal passes to its Emulation
 * when it is built.
 */
package com.sshtools.unitty.schemes.terminal;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.sshtools.profile.ResourceProfile;

/**
 * The terminal type and size reported to the host.
 */
public class TerminalGeneralTab extends AbstractTerminalTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Made editable, so a type not in this list can be typed and is saved as entered.
	 */
	private final JComboBox<String> type = new JComboBox<>(new String[] { "vt100", "vt220", "xterm", "ansi" });
	/**
	 * Columns run from 10 to 500 and start at 80; rows run from 2 to 200 and start at 24.
	 */
	private final JSpinner columns = new JSpinner(new SpinnerNumberModel(80, 10, 500, 1));
	private final JSpinner rows = new JSpinner(new SpinnerNumberModel(24, 2, 200, 1));

	public TerminalGeneralTab(String category) {
		super("General", category);
		type.setEditable(true);
		addRow("Terminal type", type);
		addRow("Columns", columns);
		addRow("Rows", rows);
	}

	@Override
	void load(ResourceProfile<?> profile) {
		// Unset or non-numeric values show as vt100, 80 columns and 24 rows, the same defaults the
		// terminal uses.
		type.setSelectedItem(profile.getApplicationProperty(TerminalVirtualTerminal.TYPE, "vt100"));
		columns.setValue(TerminalVirtualTerminal.intProperty(profile, TerminalVirtualTerminal.COLUMNS, 80));
		rows.setValue(TerminalVirtualTerminal.intProperty(profile, TerminalVirtualTerminal.ROWS, 24));
	}

	@Override
	void save(ResourceProfile<?> profile) {
		// The typed or chosen type is saved as text; columns and rows are saved from their
		// spinners' Integer values.
		profile.setApplicationProperty(TerminalVirtualTerminal.TYPE, String.valueOf(type.getSelectedItem()));
		profile.setApplicationProperty(TerminalVirtualTerminal.COLUMNS, (Integer) columns.getValue());
		profile.setApplicationProperty(TerminalVirtualTerminal.ROWS, (Integer) rows.getValue());
	}
}

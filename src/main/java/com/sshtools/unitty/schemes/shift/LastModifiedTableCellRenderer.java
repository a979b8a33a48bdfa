/*
 * Formats last-modified times in table cells as a medium date with a short time in the default
 * locale; a cell holding anything but a nonzero Long is left blank.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a last-modified time given in milliseconds. A time of 0 (unknown) shows nothing.
 */
public class LastModifiedTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public static String formatFileDate(long millis) {
		// A new DateFormat is made on each call, so no formatter is shared between calls.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass sets colours, font and border for selection and focus; only the text is
		// replaced afterwards.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(value instanceof Long && (Long) value != 0 ? formatFileDate((Long) value) : "");
		return this;
	}
}

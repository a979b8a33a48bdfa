package com.sshtools.unitty.schemes.shift;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a size in bytes, right aligned. Long.MIN_VALUE (not a file) shows nothing.
 */
public class FileSizeTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB", "PB", "EB" };

	public FileSizeTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Whole bytes below 1 KB, otherwise one decimal in the largest fitting unit of 1024, e.g.
	 * 1536 gives "1.5 KB".
	 */
	public static String formatFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " bytes";
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %s", bytes / (double) (1L << (unit * 10)), UNITS[unit]);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(value instanceof Long && (Long) value != Long.MIN_VALUE ? formatFileSize((Long) value) : "");
		return this;
	}
}

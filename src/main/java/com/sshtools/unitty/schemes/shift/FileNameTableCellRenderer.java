/*
 * Renders a table cell that shows a file's name, handing the text and icon to a FileNameRenderer
 * bound to this label.
 */
package com.sshtools.unitty.schemes.shift;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs2.FileObject;

/**
 * Renders the name column, whose value is the FileObject itself, with the file's icon.
 */
public class FileNameTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private FileNameRenderer renderer;

	public FileNameTableCellRenderer(FileTransferTransport transport) {
		renderer = new FileNameRenderer(transport, this, false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passing null lets the superclass apply the selection colours and focus border with an
		// empty text, which the FileNameRenderer then fills in.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		if (value instanceof FileObject) {
			// The callback repaints only this cell's rectangle whenever the renderer asks for a
			// repaint.
			renderer.render((FileObject) value, () -> {
				Rectangle r = table.getCellRect(row, column, false);
				table.repaint(r);
			});
		}
		return this;
	}
}

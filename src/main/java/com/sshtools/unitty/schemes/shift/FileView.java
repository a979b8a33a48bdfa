package com.sshtools.unitty.schemes.shift;

import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs2.FileObject;

/**
 * One way of showing a folder's listing. A view fires an action with the command "selected" when
 * the user activates its selection (double-click or Enter).
 */
public interface FileView {

	public enum Type {
		detailed, icons, names, tree;

		/**
		 * The label for the menus.
		 */
		public static String toName(Type type) {
			switch (type) {
			case detailed:
				return "Details";
			case icons:
				return "Icons";
			case names:
				return "Names";
			default:
				return "Tree";
			}
		}
	}

	/**
	 * May be called with a null transport (before connecting) and again for each connection.
	 */
	DirectoryListingTableModel init(FileTransferTransport transport, TransferHandler transferHandler);

	JComponent getComponent();

	FileObject getSelectedFile();

	FileObject[] getSelectedFiles();

	int getSelectionCount();

	int getSelectedRow();

	void select(FileObject file);

	void selectRow(int row);

	void clearSelection();

	void renameSelected();

	FileObject fileToAtRow(Point point);

	void addActionListener(ActionListener actionListener);

	void removeActionListener(ActionListener actionListener);

	void addListSelectionListener(ListSelectionListener listSelectionListener);

	void removeListSelectionListener(ListSelectionListener listSelectionListener);

	void savePreferences(String key);

	void restorePreferences(String key);

	Type getType();
}

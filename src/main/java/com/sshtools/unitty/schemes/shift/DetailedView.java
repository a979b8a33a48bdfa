/*
 * Presents a directory listing as a table of files and attributes, and converts table rows to and
 * from `FileObject`s for callers. `init` creates the `DetailedTableModel`, hands it to the
 * `FileTable`, and registers this view as listener on the table's name editor, so `init` must run
 * before any method that reads `model`. A double click fires an ActionEvent with command
 * "selected" to registered listeners. Finishing an inline edit renames the file on the filesystem
 * and then swaps the old row for the new one in the model.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.OptionDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class DetailedView implements FileView, CellEditorListener {
	/**
	 * Holds the ActionListeners that `fireActionPerformed` notifies; selection listeners go on the
	 * table's own selection model instead.
	 */
	private EventListenerList listeners = new EventListenerList();
	private FileTable listing = new FileTable();
	/**
	 * Null until `init` runs, so calls such as `getSelectedFile`, `select` or `restorePreferences`
	 * made before `init` fail.
	 */
	private DetailedTableModel model;

	public DetailedView() {
		listing.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Single clicks are ignored here and left to normal table selection; only the
				// second click of a double click fires the action.
				if (e.getClickCount() == 2) {
					fireActionPerformed(new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED, "selected"));
				}
			}
		});
	}

	public void addActionListener(ActionListener actionListener) {
		listeners.add(ActionListener.class, actionListener);
	}

	public void addListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().addListSelectionListener(listSelectionListener);
	}

	public void clearSelection() {
		listing.clearSelection();
	}

	public void editingCanceled(ChangeEvent e) {
	}

	/**
	 * Runs when the name editor commits. The editor supplies both the original file and the file
	 * for the typed name.
	 */
	public void editingStopped(ChangeEvent e) {
		try {
			/* File was renamed ... */
			FileObject oldFile = listing.getFileNameEditor().getFile();
			FileObject newFile = listing.getFileNameEditor().getNewFile();
			/* Nothing to do if the name is unchanged */
			FileName oldName = oldFile.getName();
			// Without this check, committing an unchanged name would try to move a file onto
			// itself, and that case would be reported as an existing destination.
			if (oldName.equals(newFile.getName())) {
				return;
			}
			// Thrown inside the try, so an existing destination is reported through the same error
			// dialog as a failed move, and nothing is moved.
			if (newFile.exists()) {
				throw new FileSystemException("vfs.provider/rename-dest-exists.error", newFile);
			}
			// The old row is removed and the new row added only after moveTo returns, so a failed
			// move leaves the row.
			oldFile.moveTo(newFile);
			model.remove(oldFile);
			model.add(newFile);
			// `select` only adds to the current selection, so it is cleared first; this leaves
			// only the renamed file selected and scrolled into view.
			clearSelection();
			select(newFile);
		} catch (Exception ex) {
			OptionDialog.error(listing,  "Error", "Failed to rename!", ex);
		}
	}

	/**
	 * Maps a point in table coordinates, such as a drop or popup location, to the file on that
	 * row; returns null over empty space below the last row.
	 */
	public FileObject fileToAtRow(Point point) {
		int row = listing.rowAtPoint(point);
		if (row != -1) {
			return model.getFileAt(row);
		}
		return null;
	}

	public JComponent getComponent() {
		return listing;
	}

	public FileObject getSelectedFile() {
		int row = listing.getSelectedRow();
		if (row != -1) {
			return model.getFileAt(row);
		}
		return null;
	}

	/**
	 * Returns the files in the order `getSelectedRows` reports them; with no selection the array
	 * is empty, never null.
	 */
	public FileObject[] getSelectedFiles() {
		int[] rows = listing.getSelectedRows();
		List<FileObject> files = new ArrayList<FileObject>();
		for (int i = 0; i < rows.length; i++) {
			files.add(model.getFileAt(rows[i]));
		}
		return files.toArray(new FileObject[0]);
	}

	public int getSelectedRow() {
		return listing.getSelectedRow();
	}

	public int getSelectionCount() {
		return listing.getSelectedRowCount();
	}

	public Type getType() {
		return Type.detailed;
	}

	/**
	 * Returns the model so the caller can load directories into it; the view keeps the same
	 * instance for its own row lookups.
	 */
	public DirectoryListingTableModel init(FileTransferTransport transport,
			TransferHandler transferHandler) {
		model = new DetailedTableModel();
		model.init(transport);
		listing.init(transport, transferHandler, model);
		listing.getFileNameEditor().addCellEditorListener(this);
		return model;
	}

	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(ActionListener.class, actionListener);
	}

	public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().removeListSelectionListener(listSelectionListener);
	}

	public void renameSelected() {
		// Starts inline editing of column 0, where `FileTable.init` installed the name editor.
		// With no selection the row is -1, and `JTable.editCellAt` then does nothing.
		listing.editCellAt(listing.getSelectedRow(), 0);
	}

	public void restorePreferences(String tablePrefName) {
		// Uses the model's default attribute widths for any column that has no saved width under
		// this preference name.
		PreferencesStore.restoreTableMetrics(listing, tablePrefName,
				model.getDefaultAttributeColumnWidths());
	}

	public void savePreferences(String tablePrefName) {
		PreferencesStore.saveTableMetrics(listing, tablePrefName);
	}

	public void select(FileObject file) {
		// A file not in the model gives -1 and leaves the selection untouched.
		int idx = model.indexOf(file);
		if (idx != -1) {
			listing.getSelectionModel().addSelectionInterval(idx, idx);
			listing.scrollRectToVisible(listing.getCellRect(idx, 0, true));
		}
	}

	public void selectRow(int row) {
		listing.getSelectionModel().addSelectionInterval(row, row);
		listing.scrollRectToVisible(listing.getCellRect(row, 0, true));
	}

	/**
	 * Walks the listener array from the end, so the most recently added listener is notified
	 * first.
	 */
	protected void fireActionPerformed(ActionEvent evt) {
		Object[] l = listeners.getListeners(ActionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			((ActionListener) l[i]).actionPerformed(evt);
		}
	}

}

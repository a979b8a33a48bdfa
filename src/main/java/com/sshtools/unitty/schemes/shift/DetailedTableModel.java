/*
 * Table model listing a directory's entries, with the FileObject itself in column 0 and the
 * transport's attributes in the rest. It keeps two lists: unfiltered holds every loaded entry and
 * is sorted in place, while files is the visible list that refresh rebuilds without "." and ".."
 * and, unless enabled, hidden files. Loading, adding, removing and changes to sort settings all go
 * through resort, then refresh, which fires a data change. While busy it reports no rows and null
 * values. No columns appear until init supplies a transport.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.SortCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Displays file names along with the attributes provided by the transport.
 */
public class DetailedTableModel extends AbstractTableModel implements DirectoryListingTableModel {
	final static Log log = LogFactory.getLog(DetailedTableModel.class);

	private static final long serialVersionUID = 1L;

	public static final String FILENAME = "Name";
	public static final String MODIFIED = "Modified";
	public static final String SIZE = "Size";
	public static final String PERMISSIONS = "Rights";
	public static final String OWNER = "Owner";
	public static final String GROUP = "Group";

	private FileObject currentDirectory;
	/**
	 * Rows as shown; row indexes refer to this list.
	 */
	private List<FileObject> files;
	/**
	 * Every loaded entry in sorted order, including those filtered out.
	 */
	private List<FileObject> unfiltered;
	private boolean showHiddenFiles;
	private SortCriteria sortCriteria;
	private FileTransferTransport transport;
	private boolean busy;

	public DetailedTableModel() {
		super();
		showHiddenFiles = false;
		sortCriteria = new SortCriteria();
	}

	public void add(FileObject newFile) {
		// Needs a listing loaded first, since unfiltered is null before load or after load with
		// null children.
		unfiltered.add(newFile);
		resort();
	}

	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setBusy(boolean busy) {
		// Listeners are only notified when the flag actually changes.
		if (busy != this.busy) {
			this.busy = busy;
			fireTableDataChanged();
		}
	}

	public int getColumnCount() {
		return transport == null ? 0 : transport.getAttributeCount() + 1;
	}

	public String getColumnName(int col) {
		return col == 0 ? FILENAME : transport.getAttributeName(col - 1);
	}

	@Override
	public FileObject getCurrentDirectory() {
		return currentDirectory;
	}

	public int[] getDefaultAttributeColumnWidths() {
		int[] defaultAttributeColumnWidths = transport.getDefaultAttributeColumnWidths();
		int[] widths = new int[1 + defaultAttributeColumnWidths.length];
		System.arraycopy(defaultAttributeColumnWidths, 0, widths, 1, defaultAttributeColumnWidths.length);
		// The name column gets a fixed width ahead of the transport's widths, so transport widths
		// {80, 60} become {120, 80, 60}.
		widths[0] = 120;
		return widths;
	}

	public FileObject getFileAt(int rowIndex) {
		return files.get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return busy ? 0 : files == null ? 0 : files.size();
	}

	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}

	public Object getValueAt(int row, int col) {
		if (busy) {
			return null;
		}
		FileObject file = files.get(row);
		if (col == 0) {
			return file;
		}
		// Column n maps to transport attribute n - 1, since column 0 is the file.
		return transport.getAttributeValue(file, col - 1);
	}

	public int indexOf(FileObject file) {
		// Indexes into the visible list, not the unfiltered one.
		return busy ? -1 : files.indexOf(file);
	}

	public void init(FileTransferTransport transport) {
		this.transport = transport;
		fireTableStructureChanged();
	}

	public boolean isCellEditable(int row, int col) {
		return !busy && col == 0;
	}

	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	public void load(FileObject currentDirectory, FileObject[] children) {
		// Null children leave the table empty.
		this.unfiltered = null;
		if (children != null) {
			this.unfiltered = new ArrayList<FileObject>(Arrays.asList(children));
		}
		this.currentDirectory = currentDirectory;
		resort();
	}

	@Override
	public void remove(FileObject file) {
		unfiltered.remove(file);
		resort();
	}

	@Override
	public void resort() {
		if (unfiltered != null) {
			// A new comparator each time picks up the current criteria and transport.
			Collections.sort(unfiltered, new SortingFileComparator(sortCriteria, transport));
		}
		refresh();
	}

	public void setCaseSensitive(boolean selected) {
		if (selected != sortCriteria.isCaseSensitive()) {
			sortCriteria.setCaseSensitive(selected);
			resort();
		}
	}

	public void setFoldersFirst(boolean selected) {
		if (selected != sortCriteria.isFoldersFirst()) {
			sortCriteria.setFoldersFirst(selected);
			resort();
		}
	}

	public void setShowHiddenFiles(boolean hidden) {
		if (hidden != showHiddenFiles) {
			showHiddenFiles = hidden;
			// Only the filter changes, so the existing order is reused without sorting again.
			refresh();
		}
	}

	public void sort(SortCriteria sortCriteria) {
		// Sorting replaces the criteria object and fires table events, so only the event dispatch
		// thread may call it.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Should be called from the event dispatch thread");
		}
		this.sortCriteria = sortCriteria;
		resort();
	}

	private void refresh() {
		files = new ArrayList<FileObject>();
		if (unfiltered != null) {
			for (Iterator<FileObject> i = unfiltered.iterator(); i.hasNext();) {
				FileObject file = i.next();
				String baseName = file.getName().getBaseName();
				try {
					if (!baseName.equals(".") && !baseName.equals("..")) {
						if (showHiddenFiles || (!showHiddenFiles && !file.isHidden())) {
							files.add(file);
						}
					}
				} catch (FileSystemException fse) {
					// An entry whose hidden status can't be read is logged and left out of the
					// view.
					log.error("Failed to refresh.", fse);
				}
			}
		}
		fireTableDataChanged();
	}

}

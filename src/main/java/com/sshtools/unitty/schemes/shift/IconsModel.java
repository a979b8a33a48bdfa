/*
 * load stores a directory and its children. resort sorts them with a comparator built from the
 * current criteria and transport, and refresh filters them into the visible list and fires a
 * change. While the busy flag is set, the model looks empty to views: a size of 0, and -1 from
 * indexOf. Add and remove go through the unfiltered list and then re-sort, so the visible list is
 * always derived rather than edited directly.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.SortCriteria;
import com.sshtools.ui.swing.list.MutableListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * List model for directory listings. The unfiltered children are sorted in
 * place and the visible files are rebuilt from them whenever the sort order or
 * the hidden file setting changes.
 */
public class IconsModel extends AbstractListModel<FileObject> implements DirectoryListingTableModel, MutableListModel<FileObject> {

	public static final String FILENAME = "Name";

	public static final String GROUP = "Group";

	public static final String MODIFIED = "Modified";

	public static final String OWNER = "Owner";

	public static final String PERMISSIONS = "Rights";

	public static final String SIZE = "Size";

	static final Log LOG = LogFactory.getLog(IconsModel.class);

	private static final long serialVersionUID = 1L;

	private FileObject currentDirectory;

	private List<FileObject> files;
	private List<FileObject> unfiltered;
	private boolean showHiddenFiles = false;
	private SortCriteria sortCriteria = new SortCriteria();
	private FileTransferTransport transport;
	private boolean busy;

	@Override
	public void add(FileObject newFile) {
		// The new file appears at its sorted position, or not at all if it is hidden and hidden
		// files are off.
		unfiltered.add(newFile);
		resort();
	}

	/**
	 * @return busy
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * @param busy to set
	 */
	@Override
	public void setBusy(boolean busy) {
		// A change is fired only when the flag actually flips.
		if (busy != this.busy) {
			this.busy = busy;
			fireContentsChanged(this, 0, 0);
		}
	}

	/**
	 * @return currentDirectory
	 */
	@Override
	public FileObject getCurrentDirectory() {
		return currentDirectory;
	}

	@Override
	public FileObject getElementAt(int index) {
		return getFileAt(index);
	}

	@Override
	public FileObject getFileAt(int rowIndex) {
		return files.get(rowIndex);
	}

	public Collection<FileObject> getFiles() {
		return files;
	}

	@Override
	public int getRowCount() {
		// Before the first load the visible list is null, so the count is 0.
		return busy ? 0 : files == null ? 0 : files.size();
	}

	@Override
	public int getSize() {
		return busy ? 0 : getRowCount();
	}

	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}

	@Override
	public int indexOf(FileObject file) {
		// Returns -1 while busy, even for a listed file.
		return busy ? -1 : files.indexOf(file);
	}

	@Override
	public void init(FileTransferTransport transport) {
		this.transport = transport;
		// The stored transport is used by the comparator on the next resort.
		fireContentsChanged(this, 0, getRowCount());
	}

	@Override
	public boolean isCellEditable(int index) {
		try {
			// Not editable while busy; a failure reading write access also counts as not editable.
			return !busy && getElementAt(index).isWriteable();
		} catch (FileSystemException e) {
			return false;
		}
	}

	/**
	 * This variant ignores busy and the row, and allows only column 0.
	 */
	public boolean isCellEditable(int row, int col) {
		/*
         * Only the file name column is editable.
         */
		return col == 0;
	}

	/**
	 * @return showHiddenFiles
	 */
	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	@Override
	public void load(FileObject currentDirectory, FileObject[] children) {
		// Null children clear the listing, so the visible list becomes empty.
		unfiltered = null;
		if (children != null)
			unfiltered = new ArrayList<FileObject>(Arrays.asList(children));
		this.currentDirectory = currentDirectory;
		resort();
	};

	@Override
	public void remove(FileObject file) {
		unfiltered.remove(file);
		resort();
	}

	@Override
	public void resort() {
		if (unfiltered != null)
			Collections.sort(unfiltered, new SortingFileComparator(sortCriteria, transport));
		refresh();
	}

	@Override
	public void setCaseSensitive(boolean selected) {
		if (selected != sortCriteria.isCaseSensitive()) {
			sortCriteria.setCaseSensitive(selected);
			resort();
		}
	}

	@Override
	public void setFoldersFirst(boolean selected) {
		if (selected != sortCriteria.isFoldersFirst()) {
			sortCriteria.setFoldersFirst(selected);
			resort();
		}
	}

	@Override
	public void setShowHiddenFiles(boolean hidden) {
		// Only a re-filter is needed here, because the sorted order of the unfiltered list does
		// not depend on the hidden setting.
		if (hidden != showHiddenFiles) {
			showHiddenFiles = hidden;
			refresh();
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex) {
		// Values are not changed through this model
	}

	public void sort(SortCriteria sortCriteria) {
		// Only this method enforces the event dispatch thread; it throws IllegalStateException
		// from any other thread.
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Should be called from the event dispatch thread");
		// The given criteria object is kept rather than copied, so the later case and folder
		// setters change it.
		this.sortCriteria = sortCriteria;
		resort();
	}

	private void refresh() {
		// A fresh list each time, so a collection obtained earlier from getFiles keeps its old
		// contents.
		files = new ArrayList<>();
		if (unfiltered != null) {
			Iterator<FileObject> i = unfiltered.iterator();
			while (i.hasNext()) {
				FileObject file = i.next();
				String baseName = file.getName().getBaseName();
				try {
					// The "." and ".." entries are never shown.
					if (!baseName.equals(".") && !baseName.equals("..")) {
						if (showHiddenFiles || (!showHiddenFiles && !file.isHidden())) {
							files.add(file);
						}
					}
				} catch (FileSystemException fse) {
					// A file whose hidden state cannot be read is logged and left out, and the
					// rest are still processed.
					IconsView.LOG.error("Failed to refresh.", fse);
				}
			}
		}
		fireContentsChanged(this, 0, getRowCount());
	}
}

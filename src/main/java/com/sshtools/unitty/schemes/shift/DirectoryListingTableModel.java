/*
 * Contract for the table model behind a directory listing: it maps rows to `FileObject`s, is
 * loaded with a directory and its children, takes single-file adds and removes, and carries sort,
 * case, folder-ordering, hidden-file and busy settings that views toggle.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.SortCriteria;

import org.apache.commons.vfs2.FileObject;

public interface DirectoryListingTableModel {

	public abstract FileObject getCurrentDirectory();

	public abstract FileObject getFileAt(int row);

	public abstract int getRowCount();

	public abstract int indexOf(FileObject file);

	public abstract void init(FileTransferTransport transport);

	public abstract void load(FileObject file, FileObject[] children);

	public abstract void add(FileObject file);

	public abstract void remove(FileObject file);

	public abstract void resort();

	public abstract SortCriteria getSortCriteria();

	public abstract void setCaseSensitive(boolean b);

	public abstract void setFoldersFirst(boolean b);

	public abstract void setShowHiddenFiles(boolean b);

	public abstract void setBusy(boolean b);

}

package com.sshtools.unitty.schemes.shift;

import com.sshtools.profile.ProfileTransport;

import java.io.File;
import java.util.EventListener;

import javax.swing.table.TableCellRenderer;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;

/**
 * A transport that gives a file browser session its files through a VFS manager. Attribute i is
 * shown in table column i + 1, after the name.
 */
public interface FileTransferTransport extends ProfileTransport<FileVirtualTerminal> {

	/**
	 * Told of files created, changed or deleted under the transport's root.
	 */
	public interface FileChangeListener extends EventListener {
		void deletedFile(FileObject file);

		void newFile(FileObject file);

		void updatedFile(FileObject file);
	}

	void addFileChangeListener(FileChangeListener listener);

	void removeFileChangeListener(FileChangeListener listener);

	FileVirtualTerminal getHandler();

	FileSystemManager getFileSystemManager();

	/**
	 * The first folder listed, also the "home" folder.
	 */
	FileObject getInitialFile();

	/**
	 * The root that relative paths resolve against and whose scheme names the handler.
	 */
	FileObject getRootFile();

	FileObject toFileObject(File file) throws FileSystemException;

	PropertyPageFactory[] getPropertyPageFactories();

	int getAttributeCount();

	String getAttributeName(int attributeIndex);

	Class<?> getAttributeClass(int attributeIndex);

	Object getAttributeValue(FileObject file, int attributeIndex);

	Class<? extends TableCellRenderer> getAttributeRendererClass(int attributeIndex);

	int[] getDefaultAttributeColumnWidths();

	int compareAttribute(int attributeIndex, FileObject f1, FileObject f2);

	boolean isLink(FileObject file);

	boolean isPipe(FileObject file);
}

/*
 * Stand-in for the maker's commons-vfs2 extensions: a file system manager that tells its
 * FileObjectEventListeners of files created, changed and deleted. Every file it resolves is
 * decorated so that its file system reports the changes made through VFS to the manager. Hands on
 * to commons-vfs2.
 */
package com.sshtools.vfs.ext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.DecoratedFileObject;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

public class EventFiringFileSystemManager extends DefaultFileSystemManager {
	private final List<FileObjectEventListener> listeners = new CopyOnWriteArrayList<>();
	private final FileListener relay = new FileListener() {
		@Override
		public void fileCreated(FileChangeEvent event) {
			listeners.forEach(l -> l.fireNewFile(event.getFileObject()));
		}

		@Override
		public void fileDeleted(FileChangeEvent event) {
			listeners.forEach(l -> l.fireDeletedFile(event.getFileObject()));
		}

		@Override
		public void fileChanged(FileChangeEvent event) {
			listeners.forEach(l -> l.fireUpdatedFile(event.getFileObject()));
		}
	};

	public EventFiringFileSystemManager() {
		try {
			setFileObjectDecorator(RelayedFileObject.class);
		} catch (FileSystemException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addListener(FileObjectEventListener listener) {
		listeners.add(listener);
	}

	/** Registers the manager's relay, once per file name, with the file system of the file. */
	public static class RelayedFileObject extends DecoratedFileObject {
		public RelayedFileObject(FileObject file) {
			super(file);
			FileSystem fs = file.getFileSystem();
			if (fs.getFileSystemManager() instanceof EventFiringFileSystemManager) {
				FileListener relay = ((EventFiringFileSystemManager) fs.getFileSystemManager()).relay;
				fs.removeListener(file, relay);
				fs.addListener(file, relay);
			}
		}
	}
}

/*
 * Stand-in for the maker's commons-vfs2 extensions: a file system manager that tells its
 * FileObjectEventListeners of files created, changed and deleted. Every file it resolves is
 * decorated so that its file system reports the changes made through VFS to the manager; and the
 * local folders whose children were last listed (up to WATCHED of them) are compared with the
 * disk every second, so that changes made by other programs are told too (remote folders are not
 * polled; a watched folder that is gone is no longer watched: its parent's listing tells of it). Hands on to commons-vfs2.
 */
package com.sshtools.vfs.ext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.DecoratedFileObject;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;

public class EventFiringFileSystemManager extends DefaultFileSystemManager {
	private static final int WATCHED = 8;
	private final List<FileObjectEventListener> listeners = new CopyOnWriteArrayList<>();
	private final FileListener relay = new FileListener() {
		@Override
		public void fileCreated(FileChangeEvent event) {
			note(event.getFileObject(), true);
			listeners.forEach(l -> l.fireNewFile(event.getFileObject()));
		}

		@Override
		public void fileDeleted(FileChangeEvent event) {
			note(event.getFileObject(), false);
			listeners.forEach(l -> l.fireDeletedFile(event.getFileObject()));
		}

		@Override
		public void fileChanged(FileChangeEvent event) {
			note(event.getFileObject(), true);
			listeners.forEach(l -> l.fireUpdatedFile(event.getFileObject()));
		}
	};
	/** Watched folders, least recently listed first, with the last modified time of each child by name. */
	private final Map<FileObject, Map<String, Long>> watched = new LinkedHashMap<>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<FileObject, Map<String, Long>> eldest) {
			return size() > WATCHED;
		}
	};
	private ScheduledExecutorService poller;

	public EventFiringFileSystemManager() {
		try {
			setFileObjectDecorator(WatchedFileObject.class);
		} catch (FileSystemException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addListener(FileObjectEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void close() {
		synchronized (watched) {
			if (poller != null)
				poller.shutdownNow();
			poller = null;
			watched.clear();
		}
		super.close();
	}

	private void watch(FileObject folder, FileObject[] children) {
		Map<String, Long> snapshot = snapshot(children);
		synchronized (watched) {
			watched.put(folder, snapshot);
			if (poller == null) {
				poller = Executors.newSingleThreadScheduledExecutor(r -> {
					Thread t = new Thread(r, "VFSFolderWatch");
					t.setDaemon(true);
					return t;
				});
				poller.scheduleWithFixedDelay(this::poll, 1, 1, TimeUnit.SECONDS);
			}
		}
	}

	private Map<String, Long> snapshot(FileObject[] children) {
		Map<String, Long> snapshot = new HashMap<>();
		for (FileObject child : children)
			snapshot.put(child.getName().getBaseName(), stamp(child));
		return snapshot;
	}

	private long stamp(FileObject file) {
		try {
			return file.isFolder() ? 0 : file.getContent().getLastModifiedTime();
		} catch (FileSystemException e) {
			return -1;
		}
	}

	/** Takes a change told through VFS into the watched folder's snapshot, so polling does not tell it again. */
	private void note(FileObject file, boolean exists) {
		synchronized (watched) {
			for (Map.Entry<FileObject, Map<String, Long>> e : watched.entrySet()) {
				if (e.getKey().getName().equals(file.getName().getParent())) {
					Map<String, Long> snapshot = new HashMap<>(e.getValue());
					if (exists)
						snapshot.put(file.getName().getBaseName(), stamp(file));
					else
						snapshot.remove(file.getName().getBaseName());
					e.setValue(snapshot);
				}
			}
		}
	}

	private void poll() {
		Map<FileObject, Map<String, Long>> folders;
		synchronized (watched) {
			folders = new LinkedHashMap<>(watched);
		}
		folders.forEach((folder, before) -> {
			try {
				FileObject undecorated = ((DecoratedFileObject) folder).getDecoratedFileObject();
				undecorated.refresh();
				boolean exists = undecorated.exists();
				FileObject[] children = exists ? undecorated.getChildren() : new FileObject[0];
				Map<String, Long> now = snapshot(children);
				synchronized (watched) {
					if (watched.get(folder) != before)
						return;
					if (exists)
						watched.replace(folder, now);
					else
						watched.remove(folder);
				}
				if (!exists)
					return;
				for (FileObject child : children) {
					Long was = before.get(child.getName().getBaseName());
					if (was == null)
						listeners.forEach(l -> l.fireNewFile(child));
					else if (!was.equals(now.get(child.getName().getBaseName())))
						listeners.forEach(l -> l.fireUpdatedFile(child));
				}
				for (String name : before.keySet()) {
					if (!now.containsKey(name)) {
						FileObject gone = folder.resolveFile(name);
						listeners.forEach(l -> l.fireDeletedFile(gone));
					}
				}
			} catch (FileSystemException e) {
				// An unreadable folder is tried again on the next round.
			}
		});
	}

	/**
	 * Registers the manager's relay, once per file name, with the file system of the file, and
	 * watches a local folder when its children are listed.
	 */
	public static class WatchedFileObject extends DecoratedFileObject {
		public WatchedFileObject(FileObject file) {
			super(file);
			FileSystem fs = file.getFileSystem();
			if (fs.getFileSystemManager() instanceof EventFiringFileSystemManager) {
				FileListener relay = ((EventFiringFileSystemManager) fs.getFileSystemManager()).relay;
				fs.removeListener(file, relay);
				fs.addListener(file, relay);
			}
		}

		@Override
		public FileObject[] getChildren() throws FileSystemException {
			FileObject[] children = super.getChildren();
			if (getFileSystem() instanceof LocalFileSystem
					&& getFileSystem().getFileSystemManager() instanceof EventFiringFileSystemManager)
				((EventFiringFileSystemManager) getFileSystem().getFileSystemManager()).watch(this, children);
			return children;
		}
	}
}

/*
 * Callbacks for a change of working directory and for a change to a directory's contents, both
 * given a `FileSystemEvent`.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.EventListener;

public interface FileSystemListener extends EventListener {
	public abstract void workingDirectoryChanged(FileSystemEvent evt);

	public abstract void directoryContentsChanged(FileSystemEvent evt);

}

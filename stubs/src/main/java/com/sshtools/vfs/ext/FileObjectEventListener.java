/* Stand-in for the maker's commons-vfs2 extensions: told of files created, changed or deleted through an EventFiringFileSystemManager. */
package com.sshtools.vfs.ext;

import org.apache.commons.vfs2.FileObject;

public interface FileObjectEventListener {
	void fireNewFile(FileObject file);

	void fireUpdatedFile(FileObject file);

	void fireDeletedFile(FileObject file);
}

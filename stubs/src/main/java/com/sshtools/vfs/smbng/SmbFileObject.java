/* Stand-in for the maker's SMB file object for Commons VFS: a file, folder, share or server
 * on an SMB server. Hands on to jcifs-ng's SmbFile. */
package com.sshtools.vfs.smbng;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;

import jcifs.SmbConstants;
import jcifs.smb.SmbFile;

public class SmbFileObject extends AbstractFileObject<SmbFileSystem> {

	private SmbFile file;

	protected SmbFileObject(AbstractFileName name, SmbFileSystem fileSystem) throws FileSystemException {
		super(name, fileSystem);
	}

	@Override
	protected void doAttach() throws Exception {
		file = getAbstractFileSystem().createSmbFile(getName(), false);
		// jcifs wants a folder's URL to end with '/'.
		if (file.exists() && file.isDirectory())
			file = getAbstractFileSystem().createSmbFile(getName(), true);
	}

	@Override
	protected void doDetach() throws Exception {
		file.close();
		file = null;
	}

	@Override
	protected FileType doGetType() throws Exception {
		return !file.exists() ? FileType.IMAGINARY : file.isDirectory() ? FileType.FOLDER : FileType.FILE;
	}

	@Override
	protected String[] doListChildren() throws Exception {
		List<String> names = new ArrayList<>();
		for (SmbFile child : file.listFiles()) {
			String name = child.getName();
			names.add(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
		}
		return names.toArray(new String[0]);
	}

	@Override
	protected long doGetContentSize() throws Exception {
		return file.length();
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		return file.lastModified();
	}

	@Override
	protected boolean doIsReadable() throws Exception {
		return file.canRead();
	}

	@Override
	protected boolean doIsWriteable() throws Exception {
		// jcifs marks every share read-only; whether it takes writes shows on the first write.
		return file.getType() == SmbConstants.TYPE_SHARE || file.canWrite();
	}

	@Override
	protected InputStream doGetInputStream(int bufferSize) throws Exception {
		return file.getInputStream();
	}

	@Override
	protected OutputStream doGetOutputStream(boolean append) throws Exception {
		return file.openOutputStream(append);
	}

	@Override
	protected void doCreateFolder() throws Exception {
		file.mkdir();
	}

	@Override
	protected void doDelete() throws Exception {
		file.delete();
	}

	@Override
	protected void doRename(FileObject newFile) throws Exception {
		try (SmbFile target = getAbstractFileSystem().createSmbFile(newFile.getName(), file.isDirectory())) {
			file.renameTo(target);
		}
	}
}

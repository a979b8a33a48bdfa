/* Stand-in for the maker's RFB file-transfer library: a file on the server's disk, which the client maps to the local folder. */
package com.sshtools.vfs.rfbftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;

class RFBFTPFileObject extends AbstractFileObject<RFBFTPFileSystem> {

	RFBFTPFileObject(AbstractFileName name, RFBFTPFileSystem fileSystem) {
		super(name, fileSystem);
	}

	private File file() throws FileSystemException {
		return getAbstractFileSystem().getClient().getFile(getName().getPathDecoded());
	}

	@Override
	protected FileType doGetType() throws Exception {
		File f = file();
		return f.isDirectory() ? FileType.FOLDER : f.exists() ? FileType.FILE : FileType.IMAGINARY;
	}

	@Override
	protected String[] doListChildren() throws Exception {
		String[] names = file().list();
		return names == null ? null : UriParser.encode(names);
	}

	@Override
	protected long doGetContentSize() throws Exception {
		return file().length();
	}

	@Override
	protected long doGetLastModifiedTime() throws Exception {
		return file().lastModified();
	}

	@Override
	protected boolean doSetLastModifiedTime(long modtime) throws Exception {
		return file().setLastModified(modtime);
	}

	@Override
	protected InputStream doGetInputStream(int bufferSize) throws Exception {
		return new FileInputStream(file());
	}

	@Override
	protected OutputStream doGetOutputStream(boolean append) throws Exception {
		return new FileOutputStream(file(), append);
	}

	@Override
	protected void doCreateFolder() throws Exception {
		Files.createDirectory(file().toPath());
	}

	@Override
	protected void doDelete() throws Exception {
		Files.delete(file().toPath());
	}

	@Override
	protected void doRename(FileObject newFile) throws Exception {
		Files.move(file().toPath(),
				getAbstractFileSystem().getClient().getFile(newFile.getName().getPathDecoded()).toPath());
	}
}

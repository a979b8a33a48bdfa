/* Stand-in for the maker's RFB file-transfer library: the file system options, which may carry a client that is already connected. */
package com.sshtools.vfs.rfbftp;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class RFBFTPFileSystemConfigBuilder extends FileSystemConfigBuilder {

	private static final RFBFTPFileSystemConfigBuilder INSTANCE = new RFBFTPFileSystemConfigBuilder();

	public static RFBFTPFileSystemConfigBuilder getInstance() {
		return INSTANCE;
	}

	public void setClient(FileSystemOptions opts, RFBFTPClient client) {
		setParam(opts, "client", client);
	}

	public RFBFTPClient getClient(FileSystemOptions opts) {
		return getParam(opts, "client");
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return RFBFTPFileSystem.class;
	}
}

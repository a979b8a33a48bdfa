/* Stand-in for the maker's SMB file system provider for Commons VFS: serves
 * smb://[domain$user@]host[:port]/share/path. Hands on to jcifs-ng. */
package com.sshtools.vfs.smbng;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.HostFileNameParser;

public class SmbFileProvider extends AbstractOriginatingFileProvider {

	static final Collection<Capability> CAPABILITIES = Collections.unmodifiableList(Arrays.asList(Capability.CREATE,
			Capability.DELETE, Capability.RENAME, Capability.GET_TYPE, Capability.GET_LAST_MODIFIED,
			Capability.LIST_CHILDREN, Capability.READ_CONTENT, Capability.WRITE_CONTENT, Capability.APPEND_CONTENT,
			Capability.URI));

	public SmbFileProvider() {
		setFileNameParser(new HostFileNameParser(445));
	}

	@Override
	protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions fileSystemOptions)
			throws FileSystemException {
		return new SmbFileSystem(name, fileSystemOptions);
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return CAPABILITIES;
	}
}

/* Stand-in for the maker's RFB file-transfer library: the file system of one rfbftp root, over one client. */
package com.sshtools.vfs.rfbftp;

import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

class RFBFTPFileSystem extends AbstractFileSystem {

	private final RFBFTPClient client;
	private final boolean ownClient;

	RFBFTPFileSystem(FileName rootName, FileSystemOptions opts, RFBFTPClient client, boolean ownClient) {
		super(rootName, null, opts);
		this.client = client;
		this.ownClient = ownClient;
	}

	RFBFTPClient getClient() {
		return client;
	}

	@Override
	protected FileObject createFile(AbstractFileName name) {
		return new RFBFTPFileObject(name, this);
	}

	@Override
	protected void addCapabilities(Collection<Capability> caps) {
		caps.addAll(RFBFTPFileProvider.CAPABILITIES);
	}

	@Override
	protected void doCloseCommunicationLink() {
		// A client that came in the options belongs to its display and stays connected.
		if (ownClient)
			client.getEngine().disconnect();
	}
}

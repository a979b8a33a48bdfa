/*
 * Supplies this machine's files to a file browser session. The manager gets no extra
 * configuration, no file system options are passed, no login is asked, and the descriptions name
 * this host and a plain local transport.
 */
package com.sshtools.unitty.schemes.shift;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * Transport for "file" profiles: this machine's files through the VFS's own "file" provider, which
 * the base adds to every manager. No authentication.
 */
public class LocalFileTransferTransport extends AbstractFileTransferTransport {

	@Override
	public void configureFileSystemManager(DefaultFileSystemManager vfsMgr) {
	}

	@Override
	public FileSystemOptions createFileSystemOptions() {
		// No options are needed for the local file system.
		return null;
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public String getHostDescription() {
		try {
			// Falls back to "localhost" when this machine's own name cannot be looked up.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	@Override
	public String getProtocolDescription() {
		return "File";
	}

	@Override
	public String getTransportDescription() {
		return "Local";
	}

	@Override
	public boolean isProtocolSecure() {
		return false;
	}

	@Override
	public boolean isTransportSecure() {
		return false;
	}

	@Override
	public Object getProvider() {
		// Null until a root file exists; after that, the root's file system serves as the
		// provider.
		return getRootFile() == null ? null : getRootFile().getFileSystem();
	}
}

package com.sshtools.unitty.schemes.rfbftp;

import com.maverick.vfs.rfbftp.RFBFTPFileProvider;
import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * Transport for the registered rfbftp scheme. Unlike the shared-client transport, it requires
 * authentication and puts no client into its options.
 */
public class RFBFTPFileTransferTransport extends AbstractFileTransferTransport {

	@Override
	public String getHostDescription() {
		// The profile URI is read only once connected, so an unconnected transport returns a fixed
		// text instead.
		return isConnected() ? getProfile().getURI().getHost() : "Not connected.";
	}

	@Override
	public String getProtocolDescription() {
		return "RFBFTP";
	}

	@Override
	public Object getProvider() {
		return getRootFile() == null ? null : (Object) getRootFile().getFileSystem();
	}

	@Override
	public String getTransportDescription() {
		return "Socket";
	}

	@Override
	public boolean isCloneVirtualSessionSupported() {
		return false;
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
	public FileSystemOptions createFileSystemOptions() {
		FileSystemOptions opts = new FileSystemOptions();
		return opts;
	}

	@Override
	public boolean requiresAuthentication() {
		return true;
	}

	@Override
	public void configureFileSystemManager(DefaultFileSystemManager fsManager) throws FileSystemException {
		fsManager.addProvider("rfbftp", new RFBFTPFileProvider());
	}
}

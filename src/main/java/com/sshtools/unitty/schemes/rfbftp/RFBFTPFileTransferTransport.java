/*
 * Defines a stand-alone file transfer transport for the "rfbftp" scheme, which RFBFTPSchemeHandler
 * creates for each profile. It registers RFBFTPFileProvider under that scheme, passes empty file
 * system options, requires authentication, and reports a socket transport with neither protocol
 * nor transport flagged as secure.
 */
package com.sshtools.unitty.schemes.rfbftp;

import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.vfs.rfbftp.RFBFTPFileProvider;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

public class RFBFTPFileTransferTransport extends AbstractFileTransferTransport {

	@Override
	public String getHostDescription() {
		// The profile's URI host is used only while connected; otherwise a fixed placeholder text
		// is returned.
		return isConnected() ? getProfile().getURI().getHost() : "Not connected.";
	}

	@Override
	public String getProtocolDescription() {
		return "RFBFTP";
	}

	@Override
	public Object getProvider() {
		// Null until a root file has been resolved.
		return getRootFile() == null ? null : getRootFile().getFileSystem();
	}

	@Override
	public String getTransportDescription() {
		return "Socket";
	}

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
		return new FileSystemOptions();
	}

	@Override
	public boolean requiresAuthentication() {
		return true;
	}

	@Override
	public void configureFileSystemManager(DefaultFileSystemManager manager) throws FileSystemException {
		manager.addProvider("rfbftp", new RFBFTPFileProvider());
	}

}

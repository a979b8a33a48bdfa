/*
 * Stand-in for the maker's RFB file-transfer library: the file-transfer client over an RFB
 * connection. It serves the local folder that the engine offers as the server's disk, while the
 * connection lasts.
 */
package com.sshtools.vfs.rfbftp;

import java.io.File;

import org.apache.commons.vfs2.FileSystemException;

import com.sshtools.rfb.RFBDisplay;
import com.sshtools.rfb.RFBEngine;

public class RFBFTPClient {

	private final RFBEngine engine;

	public RFBFTPClient(RFBDisplay display) {
		this(display.getEngine());
	}

	RFBFTPClient(RFBEngine engine) {
		this.engine = engine;
	}

	RFBEngine getEngine() {
		return engine;
	}

	File getFile(String path) throws FileSystemException {
		if (!engine.isConnected())
			throw RFBFTPFileProvider.error("Not connected to the VNC server.", null);
		File root = engine.getFileSystem();
		if (root == null)
			throw RFBFTPFileProvider.error(RFBFTPFileProvider.NO_FILE_TRANSFER, null);
		return new File(root, path);
	}
}

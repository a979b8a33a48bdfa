/*
 * Describes one file as a transfer queue entry, giving its public URI as a description and its
 * plugin icon at 16, 24 and 48 pixels.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class FileObjectTransferSource implements TransferSource {

	// Private instance variables
	private FileObject file;
	private FileTransferTransport transport;

	public FileObjectTransferSource(FileObject file, FileTransferTransport transport)
			throws FileSystemException {
		this.file = file;
		this.transport = transport;
	}

	public String getDescription() {
		// Percent signs are escaped before spaces. Escaping spaces first would turn their "%20"
		// into "%2520". For example, "a b%c" becomes "a%20b%25c".
		return file.getPublicURIString().replaceAll("%", "%25").replaceAll(" ", "%20");
	}

	public FileObject getFile() {
		return file;
	}

	public Icon getIcon() {
		return ShiFTPlugin.getIconForFile(file, 16, transport);
	}

	public Icon getMediumIcon() {
		return ShiFTPlugin.getIconForFile(file, 24, transport);
	}

	public Icon getLargeIcon() {
		return ShiFTPlugin.getIconForFile(file, 48, transport);
	}
}

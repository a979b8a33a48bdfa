/*
 * Single-step Op that creates one directory through a transport. As a leaf of length 1, its
 * progress moves from 0 to 1 once run ends, whether creation succeeded or not. A
 * FileSystemException is logged and stored with setError rather than thrown.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.IconStore;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

class MkdirOp extends AbstractOp {

	private FileObject dir;
	private int progress = 0;
	private TransferSource source;
	private FileTransferTransport transport;

	MkdirOp(FileObject dir, FileTransferTransport transport, Op parent) {
		super(parent);
		// The description names the transport's root URI, and the same folder-add icon is supplied
		// at 16, 24 and 48 px.
		source = new SimpleTransferSource("Create directory in " + transport.getRootFile().getName().getURI(), IconStore.getInstance()
				.icon(CarbonIcons.FOLDER_ADD, 16), IconStore.getInstance().icon(CarbonIcons.FOLDER_ADD, 24), IconStore.getInstance().icon(
						CarbonIcons.FOLDER_ADD, 48));
		this.dir = dir;
		this.transport = transport;
	}

	@Override
	public Collection<Op> getChildren() {
		// Returns null rather than an empty collection, so callers should check isLeaf first.
		return null;
	}

	@Override
	public String getDisplayTarget() {
		return dir.getPublicURIString();
	}

	@Override
	public long getLength() {
		// A fixed length of 1 makes progress either 0 (not finished) or 1 (finished).
		return 1;
	}

	@Override
	public long getProgress() {
		return progress;
	}

	@Override
	public TransferSource getSource() {
		return source;
	}

	@Override
	public FileObject getTarget() {
		return dir;
	}

	@Override
	public FileTransferTransport getTransport() {
		return transport;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void run() {
		try {
			started();
			TransferServiceImpl.log.info("Creating folder " + dir);
			dir.createFolder();
		} catch (FileSystemException e) {
			TransferServiceImpl.log.error("Failed to create folder.", e);
			setError(e);
		} finally {
			// In finally, so progress reaches 1 after a failure too, including unchecked
			// exceptions that still propagate.
			progress = 1;
		}
	}

}

/*
 * Base for a one-step operation that applies a true or false setting to one file object through a
 * subclass's onRun. It is a leaf with a length of 1. Its progress goes from 0 to 1 when run ends,
 * whether onRun succeeded or failed. The constructor calls setValue, so a subclass's onSetValue
 * runs before that subclass's own constructor body and field initialisers.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public abstract class AbstractSetBinaryOp extends AbstractOp {

	protected FileObject dir;
	protected SimpleTransferSource source;
	protected FileTransferTransport transport;
	protected boolean value;
	private int progress = 0;

	AbstractSetBinaryOp(FileObject dir, FileTransferTransport transport, Op parent, boolean value) {
		super(parent);
		this.dir = dir;
		this.transport = transport;
		setValue(value);
	}

	@Override
	public Collection<Op> getChildren() {
		return null;
	}

	@Override
	public String getDisplayTarget() {
		return dir.getPublicURIString();
	}

	@Override
	public long getLength() {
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

	public boolean isValue() {
		return value;
	}

	@Override
	public void run() {
		try {
			started();
			onRun();
		} catch (FileSystemException e) {
			TransferServiceImpl.log.error("Failed to create folder.", e);
			// Marks the op as failed, unless it was already cancelled. Exceptions other than
			// FileSystemException are not caught here, though progress still becomes 1.
			setError(e);
		} finally {
			// Set in finally, so a failed op also shows full progress, with its status telling the
			// outcome.
			progress = 1;
		}
	}

	public void setValue(boolean value) {
		this.value = value;
		onSetValue(value);
	}

	protected abstract void onRun() throws FileSystemException;

	protected abstract void onSetValue(boolean value);
}

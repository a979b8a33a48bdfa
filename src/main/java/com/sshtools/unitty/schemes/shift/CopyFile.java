/*
 * Copies one file's bytes from a source to a target as a leaf operation in a tree of operations.
 * The constructor refuses to copy a file onto itself and records the source size as the expected
 * length. run streams the content in 1 MiB chunks, checks for cancellation between chunks and
 * reports progress to the transfer service after each read. Failures become the op's error, and
 * both streams are closed and a last progress notice sent whatever the outcome. Source and target
 * are displayed relative to the parent op's own description and target.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.util.IOUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

class CopyFile extends AbstractOp {

	private final TransferService transferService;
	private FileObjectTransferSource source;
	private FileObject target;
	private FileTransferTransport transport;
	private InputStream inputStream;
	private OutputStream outputStream;
	private long length;
	private long progress;

	public CopyFile(final TransferService transferService, Op parent, FileObject source, FileObject target,
			final FileTransferTransport transport) throws FileSystemException {
		super(parent);
		// Copying a file onto itself is refused before anything is set up, with the same error key
		// that the folder copy raises for the same case.
		if (source.equals(target)) {
			throw new FileSystemException("vfs.provider/copy-file.error", source, target);
		}
		this.transferService = transferService;
		// Shows the source relative to the parent's source by dropping the parent's description
		// and one separator character, so "dir/sub/a.txt" under a parent "dir" reads "sub/a.txt".
		this.source = new FileObjectTransferSource(source, transport) {
			@Override
			public String getDescription() {
				String desc = super.getDescription();
				Op parent = CopyFile.this.getParent();
				if (parent != null && parent.getSource() != null) {
					String parentDesc = parent.getSource().getDescription();
					if (desc.startsWith(parentDesc)) {
						desc = desc.substring(parentDesc.length() + 1);
					}
				}
				return desc;
			}
		};
		this.target = target;
		this.transport = transport;
		// The size is read only once, here, so a file that changes before the copy ends makes the
		// end-of-copy check log a warning.
		length = source.getContent().getSize();
	}

	@Override
	public void reset() {
		super.reset();
		progress = 0;
	}

	@Override
	public Collection<Op> getChildren() {
		// A single file copy has no sub-operations.
		return null;
	}

	@Override
	public String getDisplayTarget() {
		String displayTarget = target.getPublicURIString();
		Op parent = getParent();
		if (parent != null) {
			String parentDisplayTarget = parent.getDisplayTarget();
			// Same trimming as the source description: a target "…/dest/a.txt" under a parent
			// showing "…/dest" displays "a.txt".
			if (displayTarget.startsWith(parentDisplayTarget)) {
				displayTarget = displayTarget.substring(parentDisplayTarget.length() + 1);
			}
		}
		return displayTarget;
	}

	@Override
	public long getLength() {
		return length;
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
		return target;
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
			TransferServiceImpl.log.info("Copying " + source.getFile() + " to " + target);
			inputStream = source.getFile().getContent().getInputStream();
			outputStream = target.getContent().getOutputStream();
			byte[] buffer = new byte[1048576];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) > -1) {
				// Cancellation is checked after each read but before the write, so the chunk just
				// read is dropped and the finally block still closes the streams.
				if (getStatus().equals(Op.Status.cancelled)) {
					return;
				}
				// A read may return zero bytes; progress and the write are skipped, but activity
				// is still reported.
				if (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					progress += bytesRead;
				}
				activity();
				transferService.opProgressed(this);
				// Yielding after each chunk lets other threads run between chunks.
				Thread.yield();
			}
			TransferServiceImpl.log.info("Copied " + source + " to " + target);
			if (progress != length) {
				TransferServiceImpl.log.warn("Didn't read the expected number of bytes. Expectred " + length
						+ " but read " + progress);
			}
		} catch (Exception e) {
			setError(e);
			TransferServiceImpl.log.error("Failed to copy " + source + " to " + target, e);
		} finally {
			IOUtil.closeStream(outputStream);
			IOUtil.closeStream(inputStream);
			// Only a copy that ran to the end shows the full length.
			if (getStatus().equals(Op.Status.running))
				progress = length;
			transferService.opProgressed(this);
		}
	}

}

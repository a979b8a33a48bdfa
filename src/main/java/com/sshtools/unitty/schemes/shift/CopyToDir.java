/*
 * Copies a selection of folders and files into a target folder as a parent op whose children are
 * folder-creation and single-file-copy ops. init must run before run: it walks the selection with
 * prepareTree, filling children and summing their lengths into totalLength. run then hands each
 * child in order to the transfer service, remembering currentOp so cancel can reach the child in
 * progress. When marked as a move and the run is still in the running state, it deletes the
 * sources of completed file copies and then the selected source folders. Progress is the sum of
 * the children's progress.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.unitty.api.UniTTYSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;

class CopyToDir extends AbstractOp {

	final static Log log = LogFactory.getLog(CopyToDir.class);

	/**
	 * Null until init runs; cancel and getProgress check for that.
	 */
	private List<Op> children;
	private FileObject targetDir;
	private FileTransferTransport transport;
	private boolean recursive;
	private boolean synchronize;
	private long totalLength = 0;
	private final TransferService transferService;
	private Collection<FileObject> remotefiles;
	private Collection<FileObject> remotedirs;
	private UniTTYSessionManager sessionManager;
	private Op currentOp;
	private TransferSource source;
	private boolean move;

	public CopyToDir(UniTTYSessionManager sessionManager, final TransferService transferService,
			FileTransferTransport transport, TransferSource source, Collection<FileObject> remotedirs,
			Collection<FileObject> remotefiles, FileObject targetDir, boolean recursive, boolean synchronize) {
		// No parent, so this op is the top of its tree.
		super(null);
		this.sessionManager = sessionManager;
		this.transferService = transferService;
		this.transport = transport;
		this.source = source;
		this.remotedirs = remotedirs;
		this.remotefiles = remotefiles;
		this.targetDir = targetDir;
		this.recursive = recursive;
		this.synchronize = synchronize;
	}

	@Override
	public void cancel() {
		super.cancel();
		// The running child is cancelled first so the transfer in progress stops, then every other
		// child is cancelled.
		if(currentOp != null) {
			currentOp.cancel();
		}
		if (children == null) {
			return;
		}
		for (Op op : getChildren()) {
			if(!op.equals(currentOp)) {
				op.cancel();
			}
		}
	}

	@Override
	public Collection<Op> getChildren() {
		return children;
	}

	@Override
	public String getDisplayTarget() {
		return targetDir.getPublicURIString();
	}

	@Override
	public synchronized long getLength() {
		return totalLength;
	}

	@Override
	public long getProgress() {
		long p = 0;
		if (children != null) {
			for (Op op : children) {
				p += op.getProgress();
			}
		}
		return p;
	}

	@Override
	public TransferSource getSource() {
		return source;
	}

	@Override
	public FileObject getTarget() {
		return targetDir;
	}

	@Override
	public FileTransferTransport getTransport() {
		return transport;
	}

	@Override
	public void init() {
		super.init();

		try {
			// Children are rebuilt from scratch on each init.
			children = new ArrayList<Op>();
			// Folders are expanded before the loose files, so their ops come first in the run
			// order.
			prepareTree(remotedirs, targetDir);
			prepareTree(remotefiles, targetDir);
			for (Op op : children) {
				// A cancel during summing leaves totalLength holding only the lengths counted so
				// far.
				if (getStatus().equals(Op.Status.cancelled)) {
					return;
				}
				totalLength += op.getLength();
			}
		} catch (TransferService.CancelException ce) {
			// A CancelException raised while building the tree marks this whole op cancelled
			// rather than failed.
			setStatus(Op.Status.cancelled);
		} catch (IOException e) {
			TransferServiceImpl.log.error("Failed to copy. ", e);
			setError(e);
		}
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public void run() {
		started();
		log.info("Copying to dir " + targetDir + " sync " + synchronize + " recurse " + recursive);
		// children is null until init has run, so init is a precondition of run.
		for (Op op : children) {
			log.info("Copying to dir " + targetDir + " sync " + synchronize + " recurse " + recursive);
			if (getStatus().equals(Op.Status.cancelled)) {
				return;
			}
			currentOp = op;
			// Each child goes through the shared service one at a time, in list order.
			TransferServiceImpl.getInstance().runOp(op);
		}
		if (move && getStatus().equals(Op.Status.running)) {
			// Only the sources of files copied go, then the source folders left empty.
			try {
				for (Op op : children) {
					if (op instanceof CopyFile && op.getStatus().equals(Op.Status.complete)) {
						((FileObjectTransferSource) op.getSource()).getFile().delete();
					}
				}
				for (FileObject dir : remotedirs) {
					dir.delete(new FileTypeSelector(FileType.FOLDER));
				}
			} catch (FileSystemException fse) {
				setError(fse);
			}
		}
	}

	/**
	 * Makes this copy a move, for pasting files that were cut.
	 */
	void setMove(boolean move) {
		this.move = move;
	}

	/**
	 * Adds a MkdirOp for a missing target folder ahead of any copies into it, then walks the given
	 * entries. For a non-recursive copy of a selected folder A holding file f and sub-folder S, A
	 * is expanded because it came from remotedirs, f becomes a CopyFile, and S matches no branch
	 * and is left out.
	 */
	private void prepareTree(Collection<FileObject> files, FileObject targetDir) throws IOException {
		if (!targetDir.exists()) {
			children.add(new MkdirOp(targetDir, transport, this));
		}
		for (FileObject child : files) {
			if (getStatus().equals(Op.Status.cancelled)) {
				return;
			}

			String filename = child.getName().getBaseName();
			if (child.getType().equals(FileType.FOLDER)) {
				// A trailing slash makes the resolved target name a folder.
				filename += "/";
			}
			FileObject targetFileObject = targetDir.resolveFile(filename);

			// A flat copy takes the files of the chosen folders and leaves out their sub-folders.
			if (child.getType().equals(FileType.FOLDER) && (recursive || files == remotedirs)) {
				try {
					// A folder that can't be listed is logged and left out, and the rest of the
					// selection is still prepared.
					prepareTree(Arrays.asList(child.getChildren()), targetFileObject);
				} catch (FileSystemException fse) {
					TransferServiceImpl.log.warn("Failed to recurse into directory.", fse);
				}
				continue;
			} else if (child.getType().equals(FileType.FILE)) {
				if (targetFileObject.equals(child)) {
					// Thrown out of init, this ends preparation and becomes the op's error.
					throw new FileSystemException("vfs.provider/copy-file.error", targetFileObject, child);
				}
				// canReplace may hand back a different target to write to, or null, which leaves
				// the file out of the copy.
				if (!targetFileObject.exists() || (targetFileObject.exists()
						&& (targetFileObject = transferService.canReplace(sessionManager, transport, this, child,
								targetFileObject)) != null)) {
					children.add(new CopyFile(transferService, this, child, targetFileObject, transport));
					continue;
				}
			} else if (!child.getType().equals(FileType.FOLDER)) {
				// Entries that are neither file nor folder are reported and skipped.
				System.err.println(child + " is not a file or directory");
			}
		}
	}

	/**
	 * Counts only the selected top-level entries, not the files inside selected folders.
	 */
	public int getFiles() {
		return remotedirs.size() + remotefiles.size();
	}
}

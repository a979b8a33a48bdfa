/*
 * Contract for the transfer queue: ops are added and run, observed through listeners, cancelled,
 * counted by status and transport, and summarised as one overall percentage. canReplace settles
 * overwrite conflicts during a copy.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.unitty.api.UniTTYSessionManager;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public interface TransferService {

    /**
     * Thrown by canReplace when the user chooses to cancel, so that it unwinds the whole copy.
     */
    public static class CancelException extends RuntimeException {
    }

    public abstract void addListener(TransferListener listener);

    public abstract void addOp(Op op);

    public abstract void cancelAll();

    public abstract void cancelAll(FileTransferTransport transport);

    /**
     * Returns the file to write to, or null to skip this one; it may prompt the user.
     */
    public abstract FileObject canReplace(UniTTYSessionManager as, FileTransferTransport transport, Op op,
            FileObject sourceFile, FileObject targetFile) throws FileSystemException;

    public abstract void clear();

    public abstract int getOverallProgress();

    public abstract Collection<Op> getQueue();

    public abstract int getTransfersOfStatus(FileTransferTransport transport, Op.Status... statuses);

    public abstract void opProgressed(Op op);

    public abstract void removeListener(TransferListener listener);

    public abstract void runOp(Op op);

}

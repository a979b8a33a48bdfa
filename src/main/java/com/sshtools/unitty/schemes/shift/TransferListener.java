/*
 * Callbacks for the lifecycle of a transfer operation, fired as an op is queued, initialised,
 * started, makes progress, finishes and leaves the queue.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    
    public void opAdded(Op op);

    public void opInitialising(Op op);
    
    public void opStarted(Op op);
    
    public void opProgressed(Op op);
    
    public void opComplete(Op op);

    public void opRemoved(Op op);

}

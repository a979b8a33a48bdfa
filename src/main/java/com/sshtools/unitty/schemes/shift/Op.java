/*
 * Contract for a runnable file operation that can form a tree through getParent, getChildren and
 * getRoot. It reports getProgress against getLength, tracks a Status, and keeps an error and
 * timestamps.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;

public interface Op extends Runnable {

	/**
	 * Constants are declared alphabetically, so ordinal order does not follow the lifecycle.
	 */
	enum Status {
		cancelled, complete, error, initialising, running, waiting
	}

	void cancel();

	Collection<Op> getChildren();

	String getDisplayTarget();

	Throwable getError();

	long getLength();

	Op getParent();

	long getProgress();

	TransferSource getSource();

	Status getStatus();

	FileObject getTarget();

	long getTimeStarted();

	long getLastActivity();

	FileTransferTransport getTransport();

	void init();

	boolean isLeaf();

	void setStatus(Status status);

	void reset();

	Op getRoot();
}

/*
 * Holds the common state of an operation in a tree of operations: its parent, a status that starts
 * as waiting, any error, and start and last-activity times in milliseconds. Every start, status
 * change, cancel, reset and error updates the last-activity time. Subclasses call started when
 * work begins and setError on failure. Once cancelled, later errors are dropped and the status
 * stays cancelled.
 */
package com.sshtools.unitty.schemes.shift;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class AbstractOp implements Op {
	static final Log log = LogFactory.getLog(AbstractOp.class);
	private Throwable error;
	private Op parent;
	private Status status = Status.waiting;
	private long timeStarted;
	private long lastActivity;

	AbstractOp(Op parent) {
		this.parent = parent;
	}

	@Override
	public Op getRoot() {
		// Walks the parent links up to the topmost op; an op without a parent is its own root.
		Op ancestor = getParent();
		Op root = this;
		while (ancestor != null) {
			root = ancestor;
			ancestor = ancestor.getParent();
		}
		return root;
	}

	protected void activity() {
		lastActivity = System.currentTimeMillis();
	}

	@Override
	public void cancel() {
		log.info("Cancelling " + toString());
		status = Status.cancelled;
		activity();
	}

	@Override
	public void reset() {
		// Returns the op to its state before running, with a zero start time and no error, while
		// still updating the last-activity time.
		timeStarted = 0;
		status = Status.waiting;
		error = null;
		activity();
	}

	@Override
	public final Throwable getError() {
		return error;
	}

	@Override
	public final Op getParent() {
		return parent;
	}

	@Override
	public final Status getStatus() {
		return status;
	}

	@Override
	public final long getTimeStarted() {
		return timeStarted;
	}

	@Override
	public final long getLastActivity() {
		return lastActivity;
	}

	@Override
	public void init() {
	}

	@Override
	public final void setStatus(Status status) {
		this.status = status;
		activity();
	}

	@Override
	public String toString() {
		return getClass().toString();
	}

	protected final void setError(Throwable error) {
		if(status.equals(Status.cancelled))
			/* We were cancelled, errors after that are expected and
			 * ignored */
			return;
		this.status = Status.error;
		this.error = error;
		activity();
	}

	protected final void started() {
		this.timeStarted = System.currentTimeMillis();
		activity();
	}
}

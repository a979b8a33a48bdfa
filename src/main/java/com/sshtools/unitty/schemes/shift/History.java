/*
 * Back and forward navigation history for directories, held as two stacks. Callers push onto
 * either stack, and a directory equal to the current top is not pushed again. back and forward pop
 * the top. Because popping an empty Stack throws EmptyStackException, callers should check isBack
 * or isForward first. Entries are never moved between stacks here; the caller does that.
 */
package com.sshtools.unitty.schemes.shift;

import java.util.Collection;
import java.util.Stack;

import org.apache.commons.vfs2.FileObject;

public class History {

	private Stack<FileObject> backStack = new Stack<>();
	private Stack<FileObject> forwardStack = new Stack<>();

	public void addBack(FileObject dir) {
		if (dir != null) {
			// Pushing /a, /a, /b leaves [/a, /b]. /a can reappear later once something else lies
			// on top of it.
			if (backStack.size() == 0 || !backStack.peek().equals(dir))
				backStack.add(dir);
		} else
			throw new IllegalArgumentException("Directory may not be null.");
	}

	public void addForwards(FileObject dir) {
		if (dir != null) {
			if (forwardStack.size() == 0 || !forwardStack.peek().equals(dir))
				forwardStack.add(dir);
		} else
			throw new IllegalArgumentException("Directory may not be null.");
	}

	public FileObject back() {
		return backStack.pop();
	}

	public Collection<FileObject> backHistory() {
		// Returns the live stack, not a copy, so changes through it affect the history.
		return backStack;
	}

	public void clear() {
		backStack.clear();
		forwardStack.clear();
	}

	public FileObject forward() {
		return forwardStack.pop();
	}

	public Collection<FileObject> forwardHistory() {
		return forwardStack;
	}

	public boolean isBack() {
		return backStack.size() > 0;
	}

	public boolean isForward() {
		return forwardStack.size() > 0;
	}
}

/*
 * Stand-in for the maker's freedesktop MIME library: one MIME type, its description, and the
 * types it is a sub-class of (its own type first, then each super-type in turn).
 */
package com.sshtools.jfreedesktop.mime;

import java.util.List;

public class MIMEEntry {
	private final String name;
	private final String comment;
	private final List<String> subclasses;

	MIMEEntry(String name, String comment, List<String> subclasses) {
		this.name = name;
		this.comment = comment;
		this.subclasses = subclasses;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public List<String> getSubclasses() {
		return subclasses;
	}

	@Override
	public String toString() {
		return name;
	}
}

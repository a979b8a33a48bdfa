/* Stand-in for the maker's UI library: one choice offered by a prompt; callers compare the answer by identity. */
package com.sshtools.ui;

public class Option {
	private final String text;
	private final String description;
	private final char mnemonic;

	public Option(String text, String description, char mnemonic) {
		this.text = text;
		this.description = description;
		this.mnemonic = mnemonic;
	}

	public String getText() {
		return text;
	}

	public String getDescription() {
		return description;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	@Override
	public String toString() {
		return text;
	}
}

/* Stand-in for the maker's profile library: failure to open or use a connection profile. */
package com.sshtools.profile;

public class ProfileException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProfileException(String message) {
		super(message);
	}

	public ProfileException(Throwable cause) {
		super(cause);
	}

	public ProfileException(String message, Throwable cause) {
		super(message, cause);
	}
}

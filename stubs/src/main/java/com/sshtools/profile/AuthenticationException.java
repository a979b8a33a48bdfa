/* Stand-in for the maker's profile library: authentication with the remote host failed. */
package com.sshtools.profile;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}

/* Stand-in for the maker's SSH API: the failure of an SSH operation. */
package net.sf.sshapi;

public class SshException extends Exception {
	private static final long serialVersionUID = 1L;

	public SshException(String message) {
		super(message);
	}

	public SshException(String message, Throwable cause) {
		super(message, cause);
	}
}

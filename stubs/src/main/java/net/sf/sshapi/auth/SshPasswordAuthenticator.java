/* Stand-in for the maker's SSH API: asks the user for a password. */
package net.sf.sshapi.auth;

import net.sf.sshapi.SshClient;

public interface SshPasswordAuthenticator {
	/** @return the password, or null to give up */
	char[] promptForPassword(SshClient session, String message);
}

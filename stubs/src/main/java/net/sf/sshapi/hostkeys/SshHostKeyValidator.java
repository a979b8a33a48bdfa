/* Stand-in for the maker's SSH API: decides whether a host key is trusted. */
package net.sf.sshapi.hostkeys;

import net.sf.sshapi.SshException;

public interface SshHostKeyValidator {
	int STATUS_HOST_KEY_VALID = 0;
	int STATUS_HOST_KEY_UNKNOWN = 1;
	int STATUS_HOST_CHANGED = 2;

	int verifyHost(SshHostKey hostKey) throws SshException;
}

/* Stand-in for the maker's SSH API: the key a host offered. */
package net.sf.sshapi.hostkeys;

public interface SshHostKey {
	/** @return the host, written [host]:port for other ports than 22 */
	String getHost();

	String getType();

	String getFingerprint();
}

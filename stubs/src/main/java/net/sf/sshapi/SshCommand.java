/* Stand-in for the maker's SSH API: a channel running one command line. */
package net.sf.sshapi;

public interface SshCommand extends SshStreamChannel {
}

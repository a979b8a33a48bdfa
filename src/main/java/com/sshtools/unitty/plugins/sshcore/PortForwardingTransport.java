package com.sshtools.unitty.plugins.sshcore;

import net.sf.sshapi.SshClient;

/**
 * A transport that reaches its host through a port forwarded over an SSH connection.
 */
public interface PortForwardingTransport {

	/**
	 * @return the SSH connection that carries the forwarded port
	 */
	SshClient getForwardingClient();
}

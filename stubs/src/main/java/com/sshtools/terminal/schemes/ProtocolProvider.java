/* Stand-in for the maker's terminal library: a transport whose byte streams a terminal session shows and types into. */
package com.sshtools.terminal.schemes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.sshtools.profile.ProfileTransport;

public interface ProtocolProvider<V> extends ProfileTransport<V> {
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	/**
	 * @return the stream of the host's error output, when it has one apart from the input stream
	 */
	default InputStream getErrorStream() throws IOException {
		return null;
	}
}

/* Stand-in for the maker's terminal library: a transport whose byte streams a terminal session shows and types into. */
package com.sshtools.terminal.schemes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.sshtools.profile.ProfileTransport;

public interface ProtocolProvider<V> extends ProfileTransport<V> {
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
}

/* Stand-in for the maker's SSH API: a channel carrying a byte stream each way. */
package net.sf.sshapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshStreamChannel {
	void open() throws SshException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close() throws IOException;
}

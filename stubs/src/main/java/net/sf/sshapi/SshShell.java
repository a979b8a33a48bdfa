/* Stand-in for the maker's SSH API: a shell channel, which also carries the extended (stderr) stream. */
package net.sf.sshapi;

import java.io.IOException;
import java.io.InputStream;

public interface SshShell extends SshStreamChannel {
	InputStream getExtendedInputStream() throws IOException;
}

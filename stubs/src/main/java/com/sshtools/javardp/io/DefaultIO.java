/* Stand-in for the maker's RDP client library: the TCP link to an RDP server. */
package com.sshtools.javardp.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DefaultIO {

	private static final int TIMEOUT = 3000;

	private final Socket socket = new Socket();

	public DefaultIO(InetAddress address, int port) throws IOException {
		socket.connect(new InetSocketAddress(address, port), TIMEOUT);
		socket.setSoTimeout(TIMEOUT);
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}

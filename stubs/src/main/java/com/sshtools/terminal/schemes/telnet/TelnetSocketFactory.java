/* Stand-in for the maker's terminal library: the factory of the sockets a telnet connection runs on (plain TCP). */
package com.sshtools.terminal.schemes.telnet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public class TelnetSocketFactory extends SocketFactory {

	@Override
	public Socket createSocket() throws SocketException {
		Socket socket = new Socket();
		// A host's Synch (IAC DM) comes as urgent data; inline, its IAC stays in the stream.
		socket.setOOBInline(true);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return new Socket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return new Socket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}
}

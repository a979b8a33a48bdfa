package com.sshtools.unitty.schemes.telnets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket of a telnets connection. It starts as plain TCP. Once both sides have sent START_TLS
 * FOLLOWS, {@link #startTLS(String)} layers TLS over it, and the streams the telnet client took at
 * connect read and write through TLS from then on.
 */
class StartTLSSocket extends Socket {

	private final Object writeLock = new Object();
	private volatile SSLSocket tls;
	private boolean layering;

	StartTLSSocket() throws SocketException {
		// A host's Synch (IAC DM) comes as urgent data; inline, its IAC stays in the stream.
		setOOBInline(true);
	}

	/**
	 * Runs the client side of the TLS handshake over this connection, checking the host's
	 * certificate with the default trust and the host name. Writes wait until it ends. A failed
	 * handshake closes the connection.
	 */
	void startTLS(String host) throws IOException {
		synchronized (writeLock) {
			SSLSocket ssl;
			// The TLS layer takes this socket's plain streams while it is built.
			layering = true;
			try {
				ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(this, host, getPort(), true);
			} finally {
				layering = false;
			}
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			try {
				ssl.startHandshake();
			} catch (IOException e) {
				close();
				throw e;
			}
			tls = ssl;
		}
	}

	private InputStream in() throws IOException {
		return tls == null ? super.getInputStream() : tls.getInputStream();
	}

	private OutputStream out() throws IOException {
		return tls == null ? super.getOutputStream() : tls.getOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (layering)
			return super.getInputStream();
		return new InputStream() {
			@Override
			public int read() throws IOException {
				return in().read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return in().read(b, off, len);
			}

			@Override
			public int available() throws IOException {
				return in().available();
			}

			@Override
			public void close() throws IOException {
				in().close();
			}
		};
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (layering)
			return super.getOutputStream();
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				synchronized (writeLock) {
					out().write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				synchronized (writeLock) {
					out().write(b, off, len);
				}
			}

			@Override
			public void flush() throws IOException {
				synchronized (writeLock) {
					out().flush();
				}
			}

			@Override
			public void close() throws IOException {
				out().close();
			}
		};
	}
}

/*
 * Each test gets a fresh loopback ServerSocket; open makes the session through the handler, starts
 * a thread that accepts one client and records every byte it sends into fromClient, then connects.
 * Tests script the peer with send and check the client with received, which looks for a byte run
 * anywhere in the recorded bytes. waitFor polls a condition on the calling thread; it and type are
 * public so the ssh test can reuse them. key() runs once first and makes the TLS key the telnets
 * tests need.
 */
package com.sshtools.unitty.schemes.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.terminal.schemes.ProtocolProvider;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.schemes.socket.SocketSchemeHandler;
import com.sshtools.unitty.schemes.telnet.TelnetSchemeHandler;
import com.sshtools.unitty.schemes.telnets.SSLTelnetProtocolProvider;
import com.sshtools.unitty.schemes.telnets.SSLTelnetSchemeHandler;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;

/**
 * Opens telnet, telnets and socket profiles through their scheme handlers, in the order the panel
 * does, against scripted loopback peers.
 */
public class TerminalSchemesTest {
	/**
	 * Telnet command bytes; the options the tests use are 31 (window size), 24 (terminal type) and
	 * 46 (START_TLS).
	 */
	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, DO = 253, DONT = 254;

	/**
	 * A field, so JUnit's new instance per test gives each test its own port; backlog 1 fits the
	 * single client.
	 */
	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	/**
	 * Written by the accept thread and read by the test thread, so both sides lock on it.
	 */
	private final ByteArrayOutputStream fromClient = new ByteArrayOutputStream();
	private Socket peer;

	TerminalSchemesTest() throws Exception {
	}

	/** A key for the telnets peer, made now; this JVM serves it and trusts it. */
	@BeforeAll
	static void key(@TempDir Path dir) throws Exception {
		String store = dir.resolve("peer.p12").toString();
		// Runs the running JDK's keytool; the IP subject alternative name lets the client check
		// the certificate against 127.0.0.1.
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keyalg", "RSA", "-alias", "peer", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1",
				"-keystore", store, "-storepass", "secret").inheritIO().start().waitFor());
		// The same file serves as keystore and truststore, so the default SSL factory both
		// presents and accepts this key; the properties must be set before the default SSL context
		// is first built.
		for (String p : new String[] { "keyStore", "trustStore" }) {
			System.setProperty("javax.net.ssl." + p, store);
			System.setProperty("javax.net.ssl." + p + "Password", "secret");
		}
	}

	@AfterEach
	void close() throws Exception {
		// Closing the peer makes the accept thread's read fail, which ends it.
		server.close();
		if (peer != null)
			peer.close();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private TerminalVirtualTerminal open(UniTTYSchemeHandler handler, String uri, String columns) throws Exception {
		ResourceProfile profile = new ResourceProfile(new URI(uri));
		// The column count the client reports: "100" shows up as 0,100 in the window size reply.
		profile.setApplicationProperty("Terminal.Columns", columns);
		TerminalVirtualTerminal session = (TerminalVirtualTerminal) handler.createVirtualSession(null, profile);
		ProtocolProvider transport = (ProtocolProvider) handler.createProfileTransport(profile);
		transport.init(session);
		// Started before connect, so the client's first negotiation bytes are recorded.
		Thread accept = new Thread(() -> {
			try {
				peer = server.accept();
				InputStream in = peer.getInputStream();
				// Stops at the client's START_TLS FOLLOWS: what comes next is TLS.
				for (int b; !received(IAC, SB, 46, 1, IAC, SE) && (b = in.read()) != -1;)
					synchronized (fromClient) {
						fromClient.write(b);
					}
			} catch (Exception e) {
				// the peer is closed
			}
		});
		accept.start();
		assertTrue(transport.connect(profile, null));
		session.connect(transport);
		// Send and the peer's streams need the accepted socket.
		waitFor(() -> peer != null);
		return session;
	}

	private void send(int... bytes) throws Exception {
		OutputStream out = peer.getOutputStream();
		for (int b : bytes)
			out.write(b);
		out.flush();
	}

	private boolean received(int... bytes) {
		byte[] got;
		// Copied under the lock so the search works on a stable snapshot.
		synchronized (fromClient) {
			got = fromClient.toByteArray();
		}
		outer: for (int i = 0; i + bytes.length <= got.length; i++) {
			for (int j = 0; j < bytes.length; j++)
				if ((got[i + j] & 0xff) != bytes[j])
					continue outer;
			return true;
		}
		return false;
	}

	/** Types into the session's terminal as the keyboard does. */
	public static void type(TerminalVirtualTerminal session, String keys) {
		// Calls the terminal's key listeners directly with KEY_TYPED events, without the event
		// queue.
		Component terminal = ((JScrollPane) session.getComponent(0)).getViewport().getView();
		for (char c : keys.toCharArray())
			for (KeyListener l : terminal.getKeyListeners())
				l.keyTyped(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	void telnetReportsTypeAndSizeShowsTextAndSendsKeys() throws Exception {
		TerminalVirtualTerminal session = open(new TelnetSchemeHandler(), "telnet://127.0.0.1:" + server.getLocalPort(), "100");
		AtomicInteger moved = new AtomicInteger();
		session.addVirtualSessionListener(new VirtualSessionListener() {
			@Override
			public void dataReceived(VirtualSession<?, ?> s, byte[] data, int len) {
				moved.addAndGet(len);
			}

			@Override
			public void dataSent(VirtualSession<?, ?> s, byte[] data, int len) {
				moved.addAndGet(len);
			}
		});
		waitFor(() -> received(IAC, WILL, 31));
		// Answers DO for both offered options and asks for the terminal type with SB 24 SEND.
		send(IAC, DO, 31, IAC, DO, 24, IAC, SB, 24, 1, IAC, SE);
		// Width 0,100 and height 0,24 as two-byte values.
		waitFor(() -> received(IAC, SB, 31, 0, 100, 0, 24, IAC, SE));
		waitFor(() -> received(concat(new int[] { IAC, SB, 24, 0 }, "vt100", IAC, SE)));
		peer.getOutputStream().write("login: ".getBytes(StandardCharsets.US_ASCII));
		waitFor(() -> session.getEmulation().getLine(0).startsWith("login: "));
		type(session, "me\n");
		waitFor(() -> received('m', 'e', '\r'));
		// Bytes in both directions: 7 for "login: " received plus 3 for "me\r" sent, as Enter goes
		// out as carriage return.
		waitFor(() -> moved.get() == 7 + 3);
	}

	@Test
	void refusedTelnetConnectionIsReported() throws Exception {
		int port = server.getLocalPort();
		// Closing the server first makes the connection refused, which connect reports as
		// ProfileException.
		server.close();
		TelnetSchemeHandler handler = new TelnetSchemeHandler();
		ResourceProfile<?> profile = new ResourceProfile<>(new URI("telnet://127.0.0.1:" + port));
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ProtocolProvider<TerminalVirtualTerminal> transport = handler.createProfileTransport((ResourceProfile) profile);
		transport.init(new TerminalVirtualTerminal((ResourceProfile) profile));
		assertThrows(ProfileException.class, () -> transport.connect((ResourceProfile) profile, null));
	}

	@Test
	void telnetsOffersStartTlsAndFollowsDoAndDont() throws Exception {
		TerminalVirtualTerminal session = open(new SSLTelnetSchemeHandler(), "telnets://127.0.0.1:" + server.getLocalPort(), "80");
		SSLTelnetProtocolProvider transport = (SSLTelnetProtocolProvider) session.getTransport();
		waitFor(() -> received(IAC, WILL, 46));
		send(IAC, DO, 46);
		// Becomes true after DO START_TLS, and the client then sends its FOLLOWS.
		waitFor(transport::isSslSupported);
		waitFor(() -> received(IAC, SB, 46, 1, IAC, SE));
		send(IAC, DONT, 46);
		// DONT turns support off again.
		waitFor(() -> !transport.isSslSupported());
	}

	@Test
	void telnetsTurnsToTlsAfterBothFollows() throws Exception {
		TerminalVirtualTerminal session = open(new SSLTelnetSchemeHandler(), "telnets://127.0.0.1:" + server.getLocalPort(), "80");
		waitFor(() -> received(IAC, WILL, 46));
		send(IAC, DO, 46);
		waitFor(() -> received(IAC, SB, 46, 1, IAC, SE));
		// The accept thread stopped reading at the client's FOLLOWS, so the client's TLS handshake
		// bytes are left for the socket made below.
		send(IAC, SB, 46, 1, IAC, SE);
		// Makes a stalled handshake or read fail after 10 seconds instead of hanging.
		peer.setSoTimeout(10000);
		// Layers TLS over the open socket without closing it on close; server mode presents the
		// key from javax.net.ssl.keyStore.
		SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(peer, null, peer.getPort(), false);
		tls.setUseClientMode(false);
		tls.getOutputStream().write("login: ".getBytes(StandardCharsets.US_ASCII));
		waitFor(() -> session.getEmulation().getLine(0).startsWith("login: "));
		type(session, "me\n");
		// readNBytes blocks until the three decrypted bytes arrive.
		assertEquals("me\r", new String(tls.getInputStream().readNBytes(3), StandardCharsets.US_ASCII));
	}

	@Test
	void socketShowsTheHostAndEndsWithIt() throws Exception {
		TerminalVirtualTerminal session = open(new SocketSchemeHandler(), "socket://127.0.0.1:" + server.getLocalPort(), "80");
		peer.getOutputStream().write("$ ".getBytes(StandardCharsets.US_ASCII));
		type(session, "echo hi\n");
		// A plain socket does no option negotiation; typed text goes out as is, with Enter as
		// carriage return.
		waitFor(() -> received(concat(new int[0], "echo hi\r")));
		peer.getOutputStream().write("hi\r\n$ ".getBytes(StandardCharsets.US_ASCII));
		waitFor(() -> session.getEmulation().getLine(1).startsWith("$ "));
		assertEquals("$ hi", session.getEmulation().getLine(0).trim());
		peer.close();
		waitFor(() -> !session.isConnected());
		// Closing the peer ends the session and marks its title.
		assertTrue(session.getSessionTitle().endsWith("(disconnected)"));
	}

	/**
	 * Joins head ints, the text's chars and tail ints: a 4 int head, "vt100" and 2 tail ints give
	 * 11 ints.
	 */
	private static int[] concat(int[] head, String text, int... tail) {
		int[] r = new int[head.length + text.length() + tail.length];
		System.arraycopy(head, 0, r, 0, head.length);
		for (int i = 0; i < text.length(); i++)
			r[head.length + i] = text.charAt(i);
		System.arraycopy(tail, 0, r, head.length + text.length(), tail.length);
		return r;
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, then fails with "timed out".
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}
}

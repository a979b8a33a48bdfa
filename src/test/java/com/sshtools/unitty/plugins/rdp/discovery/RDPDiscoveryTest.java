/*
 * Tests RDP discovery against a loopback listener the test starts on port 3389. A listener that
 * answers with the connection reply must be found as one RDP service, and that service must open
 * and close in the panel. A listener that answers with something else, and no listener at all,
 * must both give an empty result. A further test checks that the discovery plugin builds a host
 * service from rdp profiles only.
 */
package com.sshtools.unitty.plugins.rdp.discovery;

import static org.junit.jupiter.api.Assertions.*;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.schemes.discovery.DiscoveredService;
import com.sshtools.unitty.schemes.discovery.DiscoveryManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Discovery of RDP servers on the port the finder probes (3389), served by loopback
 * listeners in the test, then opening what was found in the program's window.
 */
class RDPDiscoveryTest {
	/* TPKT + X.224 Connection Confirm + RDP_NEG_RSP (TLS) */
	private static final byte[] CONFIRM = { 3, 0, 0, 19, 14, (byte) 0xd0, 0, 0, 0x12, 0x34, 0, 2, 0, 8, 0, 1, 0, 0, 0 };

	/**
	 * Created once for all tests, on the event dispatch thread.
	 */
	private static UniTTYPanel panel;

	@BeforeAll
	static void start() throws Exception {
		UniTTY app = new UniTTY();
		app.start(new String[0]);
		SwingUtilities.invokeAndWait(() -> panel = app.open().getApplicationPanel());
	}

	@Test
	void discoversAConfirmingServerAndOpensIt() throws Exception {
		List<DiscoveredService<? extends ProfileTransport<?>>> found;
		try (ServerSocket server = listen(CONFIRM)) {
			// The progress callback is left empty because only the returned services are checked.
			found = DiscoveryManager.getInstance().scan("localhost", (phase, step, message) -> {
			});
			assertFalse(found.isEmpty());
			for (DiscoveredService<?> s : found) {
				assertEquals("RDP", s.getService().getName());
				assertEquals(3389, s.getService().getPort());
				// Every service found must describe the loopback listener on 3389 and produce an
				// rdp URI for it.
				assertEquals("rdp://localhost:3389", s.getProfile().getURI().toString());
			}
			ResourceProfile<?> profile = found.get(0).getProfile();
			UniTTYSession<?>[] session = new UniTTYSession<?>[1];
			SwingUtilities.invokeAndWait(() -> session[0] = panel.connect(profile, true, null, null, null));
			// Gives the session up to 10 seconds to connect, polling every 100 ms.
			long end = System.currentTimeMillis() + 10000;
			while (!session[0].isConnected() && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue(session[0].isConnected());
			SwingUtilities.invokeAndWait(() -> panel.closeConnection(session[0], true));
			assertFalse(session[0].isConnected());
		}
	}

	@Test
	void findsNothingWhereNoRdpServerAnswers() throws Exception {
		// A listener that replies with an SSH banner instead of the RDP reply must not count as an
		// RDP server.
		try (ServerSocket server = listen("SSH-2.0-OpenSSH_9.2\r\n".getBytes())) {
			assertTrue(DiscoveryManager.getInstance().scan("localhost", (phase, step, message) -> {
			}).isEmpty());
		}
		// With the listener closed, nothing answers on 3389 and the scan must be empty.
		assertTrue(DiscoveryManager.getInstance().scan("localhost", (phase, step, message) -> {
		}).isEmpty());
	}

	@Test
	void makesHostServicesOfRdpProfilesOnly() throws Exception {
		RDPDiscoveryPlugin plugin = new RDPDiscoveryPlugin();
		ResourceProfile<?> profile = new ResourceProfile<>(new URI("rdp://localhost:3390"));
		// The rdp handler yields a service with the profile's host and port 3390, while the smb
		// handler yields null for the same profile.
		HostService service = plugin.createHostService(
				(UniTTYSchemeHandler<?>) ConnectionManager.getInstance().getSchemeHandler("rdp"), profile);
		assertEquals("RDP", service.getName());
		assertEquals(InetAddress.getByName("localhost"), service.getAddress());
		assertEquals(3390, service.getPort());
		assertNull(plugin.createHostService(
				(UniTTYSchemeHandler<?>) ConnectionManager.getInstance().getSchemeHandler("smb"), profile));
	}

	/* A peer on 127.0.0.1:3389 that reads each request and sends the reply */
	private static ServerSocket listen(byte[] reply) throws Exception {
		ServerSocket server = new ServerSocket(3389, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			// The loop ends after the socket is closed: accept then throws, the empty catch
			// swallows it, and isClosed stops the loop.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					// Reads up to 19 bytes of the request, sends the fixed reply, then blocks on
					// one more read so the socket stays open until the client sends or closes.
					in.readNBytes(19);
					s.getOutputStream().write(reply);
					in.read();
				} catch (Exception e) {
				}
			}
		});
		// A daemon thread, so a listener left running cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}
}

/*
 * Tests VNC display sessions and RFB file transfer against one loopback RFB test peer that
 * requires PASSWORD. The rfbftp.folder property points the file transfer at a temporary folder,
 * and the tests check the results in that folder on disk. All tests share the peer, the program
 * window and its panel; stop closes every session, disposes the window and closes the peer. Some
 * tests build a transport by hand, so a failure surfaces as an exception instead of going through
 * the panel.
 */
package com.sshtools.unitty.schemes.rfb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.SharedClientTransport;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.schemes.rfbftp.RFBFTPAction;
import com.sshtools.unitty.schemes.rfbftp.RFBFTPFileTransferTransport;
import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;
import com.sshtools.unitty.schemes.vnc.VNCProtocolTransport;

/**
 * The remote display and the two file transfer paths, opened as the program opens them, against a
 * loopback RFB peer. The rfbftp folder setting points at a temporary folder.
 */
class RFBJobsTest {

	/**
	 * Both the peer and the profiles that should succeed use this password.
	 */
	static final String PASSWORD = "secret";
	/**
	 * Static so every test, and the rfbftp.folder property, work with the same folder.
	 */
	@TempDir
	static Path disk;
	static RFBTestPeer peer;
	static UniTTY.Window window;
	static UniTTYPanel panel;

	@BeforeAll
	static void start() throws Exception {
		peer = new RFBTestPeer(PASSWORD);
		// Set before the program starts and cleared in stop.
		System.setProperty("rfbftp.folder", disk.toString());
		UniTTY app = new UniTTY();
		app.start(new String[0]);
		SwingUtilities.invokeAndWait(() -> panel = (window = app.open()).getApplicationPanel());
	}

	@AfterAll
	static void stop() throws Exception {
		System.clearProperty("rfbftp.folder");
		// Closes the sessions and the window on the event dispatch thread before the peer goes
		// away.
		edt(() -> {
			panel.closeAll();
			window.dispose();
		});
		peer.close();
	}

	@Test
	void vncSessionShowsTheDesktopAndSendsInput() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// The profile stores no password here, so the prompter answers instead and counts its
		// calls; it is removed right after so later tests rely on stored passwords.
		SafeAuthenticator.getInstance().getPrompters().put("vnc", (p, k, u, pw) -> {
			asked.incrementAndGet();
			return PASSWORD.toCharArray();
		});
		RFBVirtualTerminal term = (RFBVirtualTerminal) open("vnc://localhost:" + peer.getPort(), null);
		SafeAuthenticator.getInstance().getPrompters().remove("vnc");
		assertEquals(1, asked.get());
		Component display = term.getDisplay().getDisplayComponent();
		// The display's preferred width reaching the peer's desktop width shows that the desktop
		// size arrived from the peer.
		waitFor(() -> display.getPreferredSize().width == RFBTestPeer.WIDTH);
		AppAction ctrlAltDel = action(term, CtrlAltDelAction.class), toggle = action(term, InputToggleAction.class);
		edt(() -> ctrlAltDel.actionPerformed(null));
		waitFor(() -> peer.keys.size() >= 6);
		// The peer records three key downs followed by the same keys released in reverse order.
		assertEquals(List.of("ffe3 down", "ffe9 down", "ffff down", "ffff up", "ffe9 up", "ffe3 up"), peer.keys);
		edt(() -> {
			toggle.actionPerformed(null);
			// With input toggled off, the session reports input disabled and the action shows
			// unselected, so the typed 'b' must not reach the peer.
			assertFalse(term.isInputEnabled() || toggle.isSelected());
			type(display, 'b');
			toggle.actionPerformed(null);
			type(display, 'a');
		});
		assertTrue(toggle.isSelected());
		waitFor(() -> peer.keys.size() >= 8);
		// Only the 'a' typed after input was turned back on reaches the peer, as one down and one
		// up.
		assertEquals(List.of("61 down", "61 up"), peer.keys.subList(6, peer.keys.size()));
	}

	@Test
	void aConnectionThatEndsMarksTheSessionDisconnected() throws Exception {
		UniTTYSession<?> term = open("vnc://localhost:" + peer.getPort(), PASSWORD);
		// When the peer drops the connection, the session must notice on its own and mark its
		// title.
		peer.dropClients();
		waitFor(() -> !term.isConnected() && term.getSessionTitle().endsWith("(disconnected)"));
	}

	@Test
	void wrongPasswordAndRefusedConnectionFail() throws Exception {
		// Two cases: the peer with a wrong password, and port 1, where the connection is refused.
		for (String uri : new String[] { "vnc://localhost:" + peer.getPort(), "vnc://localhost:1" }) {
			ResourceProfile<VNCProtocolTransport> profile = profile(uri, "wrong");
			// The transport is built and initialised by hand so connect's ProfileException reaches
			// the test directly.
			RFBVirtualTerminal term = new RFBVirtualTerminal(profile);
			VNCProtocolTransport transport = new VNCProtocolTransport();
			transport.init(term);
			assertThrows(ProfileException.class, () -> transport.connect(profile, null));
			assertFalse(term.isConnected());
		}
	}

	@Test
	void rfbftpRefusesAWrongPasswordThenServesTheFolder() throws Exception {
		Files.writeString(disk.resolve("readme.txt"), "remote");
		AtomicInteger asked = new AtomicInteger();
		// This prompter cancels, so after the wrong password in the URI is refused, one prompt
		// ends the attempt.
		SafeAuthenticator.getInstance().getPrompters().put("rfbftp", (p, k, u, pw) -> {
			asked.incrementAndGet();
			return null;
		});
		// The user info ":wrong" gives an empty user name and the password "wrong".
		ResourceProfile<RFBFTPFileTransferTransport> bad = profile("rfbftp://:wrong@localhost:" + peer.getPort() + "/", null);
		RFBFTPFileTransferTransport transport = new RFBFTPFileTransferTransport();
		transport.init(new FileVirtualTerminal(bad));
		assertThrows(ProfileException.class, () -> transport.connect(bad, null));
		assertEquals(1, asked.get());
		SafeAuthenticator.getInstance().getPrompters().remove("rfbftp");

		FileObject root = ((AbstractFileTransferTransport) open("rfbftp://:" + PASSWORD + "@localhost:" + peer.getPort() + "/",
				null).getTransport()).getRootFile();
		assertEquals("remote", root.resolveFile("readme.txt").getContent().getString(StandardCharsets.UTF_8));
		try (OutputStream out = root.resolveFile("up.txt").getContent().getOutputStream()) {
			out.write("upload".getBytes(StandardCharsets.UTF_8));
		}
		root.resolveFile("incoming").createFolder();
		root.resolveFile("up.txt").moveTo(root.resolveFile("incoming/moved.txt"));
		root.resolveFile("readme.txt").delete();
		// The upload, the new folder, the move and the delete are all checked on the local folder
		// the peer serves.
		assertEquals("upload", Files.readString(disk.resolve("incoming/moved.txt")));
		assertFalse(Files.exists(disk.resolve("readme.txt")));
	}

	@Test
	void fileTransferFromAVncSessionSharesItsConnection() throws Exception {
		// A folder made on disk beforehand shows up in the transfer session as proof that it
		// serves the same folder.
		Files.createDirectories(disk.resolve("shared"));
		RFBVirtualTerminal term = (RFBVirtualTerminal) open("vnc://localhost:" + peer.getPort(), PASSWORD);
		AppAction fileTransfer = action(term, RFBFTPAction.class);
		assertTrue(fileTransfer.isEnabled());
		edt(() -> fileTransfer.actionPerformed(null));
		UniTTYSession<?>[] files = new UniTTYSession<?>[1];
		// The transfer session opens asynchronously, so the panel is searched until a connected
		// session with a shared client transport appears.
		waitFor(() -> {
			for (int i = 0; i < panel.getVirtualSessionCount(); i++)
				if (panel.getVirtualSession(i).getTransport() instanceof SharedClientTransport
						&& panel.getVirtualSession(i).isConnected())
					files[0] = panel.getVirtualSession(i);
			return files[0] != null;
		});
		assertTrue(((AbstractFileTransferTransport) files[0].getTransport()).getRootFile().resolveFile("shared").isFolder());
		edt(() -> panel.closeConnection(term, true));
		// Closing the VNC session also disconnects the transfer session that shares its
		// connection.
		assertFalse(files[0].isConnected());
	}

	private static <T> ResourceProfile<T> profile(String uri, String password) throws Exception {
		ResourceProfile<T> profile = new ResourceProfile<>(new URI(uri));
		// The password property is set even when password is null.
		profile.setApplicationProperty(RFBPasswordTab.PASSWORD, password);
		return profile;
	}

	private static UniTTYSession<?> open(String uri, String password) throws Exception {
		ResourceProfile<?> profile = profile(uri, password);
		UniTTYSession<?>[] session = new UniTTYSession<?>[1];
		// Connects on the event dispatch thread, then waits outside it until the session reports
		// connected.
		edt(() -> session[0] = panel.connect(profile, true, null, null, null));
		waitFor(session[0]::isConnected);
		return session[0];
	}

	private static AppAction action(UniTTYSession<?> session, Class<?> type) {
		// Takes the first of the session's actions of the given type, and throws if there is none.
		return session.getActions().stream().filter(type::isInstance).findFirst().orElseThrow();
	}

	private static void type(Component c, char ch) {
		// Dispatches a key press and a key release straight to the component, with no key-typed
		// event.
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
			c.dispatchEvent(new KeyEvent(c, id, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, before the final check.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}

/*
 * End-to-end test of the application window. It starts the program with a folder URI, waits for
 * the opened session, saves it through the save dialog, closes it, checks that a failed connection
 * leaves no tab behind, and reopens the saved file. Every panel call runs on the event dispatch
 * thread. The test thread waits by polling.
 */
package com.sshtools.unitty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.api.UniTTYSession;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (DISPLAY).
 */
class UniTTYTest {

	@TempDir
	Path dir;

	@Test
	void startOpensSessionsClosesAndReopensSaved() throws Exception {
		UniTTY app = new UniTTY();
		// The arguments that start leaves over, here the temporary folder's URI, are handed to
		// open to create the first session.
		String[] rest = app.start(new String[] { dir.toUri().toString() });
		assertTrue(app.getPluginManager().getPlugin("ShiFT") != null && app.getPluginManager().getPlugin("RFBFTP") != null);
		for (String scheme : new String[] { "file", "vnc", "rfbftp", "smb", "telnet" }) {
			assertNotNull(ConnectionManager.getInstance().getSchemeHandler(scheme), scheme);
		}

		AtomicReference<UniTTYPanel> panel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> panel.set(app.open(rest).getApplicationPanel()));
		UniTTYPanel p = panel.get();
		// The session connects asynchronously, so the test polls for both the count and the
		// connected state.
		waitFor(() -> p.getVirtualSessionCount() == 1 && p.getVirtualSession(0).isConnected());
		UniTTYSession<?> session = p.getVirtualSession(0);
		assertEquals(1, tabs(p).getTabCount());

		// File > Save Connection offers the folder's name
		File saved = dir.resolve("saved.xml").toFile();
		// invokeLater rather than invokeAndWait, so the test thread stays free to find and drive
		// the file chooser while it is showing.
		SwingUtilities.invokeLater(() -> p.saveConnection(true, null, session.getProfile()));
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		// Takes the first showing dialog's first content component as the chooser; compareAndSet
		// records it once and later polls keep it.
		waitFor(() -> chooser.get() != null || Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof JDialog && chooser.compareAndSet(null, (JFileChooser) ((JDialog) w).getContentPane().getComponent(0))));
		SwingUtilities.invokeAndWait(() -> {
			// The suggested name is the folder's name plus ".xml", e.g. "junit123.xml" for a
			// folder named junit123.
			assertEquals(dir.getFileName() + ".xml", chooser.get().getSelectedFile().getName());
			chooser.get().setSelectedFile(saved);
			chooser.get().approveSelection();
		});
		waitFor(saved::exists);
		// closeConnection must report true, and afterwards both the session and its tab are gone.
		SwingUtilities.invokeAndWait(() -> assertTrue(p.closeConnection(session, true)));
		assertEquals(0, p.getVirtualSessionCount());
		assertEquals(0, tabs(p).getTabCount());

		// a connection that fails closes its tab again
		SwingUtilities.invokeAndWait(() -> p.connect(new ResourceProfile<>(uri(dir.resolve("missing"))), true, null, null, null));
		waitFor(() -> p.getVirtualSessionCount() == 0 && tabs(p).getTabCount() == 0);

		SwingUtilities.invokeAndWait(() -> panel.set(app.open(saved.getPath()).getApplicationPanel()));
		UniTTYPanel p2 = panel.get();
		waitFor(() -> p2.getVirtualSessionCount() == 1 && p2.getVirtualSession(0).isConnected());
		// The reopened session remembers the file it came from and carries the same URI as the
		// saved one.
		assertEquals(saved, p2.getVirtualSession(0).getConnectionFile());
		assertEquals(session.getProfile().getURI().toString(), p2.getVirtualSession(0).getProfile().getURI().toString());
	}

	/**
	 * Wraps the checked exception of the profile URI constructor so the helper can be used inside
	 * lambdas.
	 */
	private static URI uri(Path path) {
		try {
			return new URI(path.toUri().toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The tabs are found by layout: the centre of the panel's BorderLayout is a container, and the
	 * centre of that container's BorderLayout is the tab pane.
	 */
	private static JTabbedPane tabs(UniTTYPanel p) {
		java.awt.Container centre = (java.awt.Container) ((java.awt.BorderLayout) p.getLayout())
				.getLayoutComponent(java.awt.BorderLayout.CENTER);
		return (JTabbedPane) ((java.awt.BorderLayout) centre.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds. It then runs an empty task on the event
	 * dispatch thread so pending Swing work finishes before the final check.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(condition.getAsBoolean());
	}
}

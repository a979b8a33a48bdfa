/*
 * Browses an SMB share on a local Samba server through the panel, checks password prompting and
 * the host tab's domain and user fields. Each test installs its own prompter for "smb" in the
 * authenticator, which answers from a fixed list and counts the calls. The prompter is removed
 * after every test. open builds an smb profile from the given user info and connects it on the
 * event dispatch thread.
 */
package com.sshtools.unitty.plugins.smb;

import static org.junit.jupiter.api.Assertions.*;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.SafeAuthenticator;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;

import java.awt.Container;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Browsing an SMB share opened from the program's window. Needs the Samba server that
 * .ci/run starts on loopback: share "share", user "unitty", password "unitty-test".
 */
class SMBTest {
	/**
	 * A single panel is created once and shared by every test.
	 */
	private static UniTTYPanel panel;

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		UniTTY app = new UniTTY();
		app.start(new String[0]);
		SwingUtilities.invokeAndWait(() -> panel = app.open().getApplicationPanel());
	}

	@AfterEach
	void forgetPrompter() {
		// Removing the prompter keeps one test's canned answers from answering another test's
		// prompts.
		SafeAuthenticator.getInstance().getPrompters().remove("smb");
	}

	@Test
	void asksAgainAfterAWrongPasswordThenBrowsesAndChangesTheShare() throws Exception {
		// The URI carries a wrong password, so the prompter is asked once, answers correctly, and
		// the session connects.
		AtomicInteger once = prompter(List.of("unitty-test").iterator());
		FileVirtualTerminal u = open("unitty:wrong");
		waitFor(() -> u.isConnected());
		assertEquals(1, once.get());
		SwingUtilities.invokeAndWait(() -> panel.closeConnection(u, true));

		// With no password in the URI the first prompt answers wrong and the second right, so
		// exactly two prompts are expected.
		Iterator<String> answers = List.of("wrong", "unitty-test").iterator();
		AtomicInteger asked = prompter(answers);
		FileVirtualTerminal s = open("unitty");
		waitFor(() -> s.isConnected());
		assertEquals(2, asked.get());
		FileObject root = s.getTransport().getRootFile();
		// The root URI keeps the user but not the password or the trailing slash given in the
		// profile.
		assertEquals("smb://unitty@localhost/share", root.getName().getURI());

		// A nanoTime suffix gives each run its own folder on the shared server.
		FileObject folder = root.resolveFile("test " + System.nanoTime());
		folder.createFolder();
		assertTrue(names(root.getChildren()).contains(folder.getName().getBaseName()));
		FileObject file = folder.resolveFile("a.txt");
		try (OutputStream out = file.getContent().getOutputStream()) {
			out.write("hello".getBytes(StandardCharsets.UTF_8));
		}
		FileObject renamed = folder.resolveFile("b c.txt");
		// The new name contains a space, to check that names with spaces survive a move.
		file.moveTo(renamed);
		assertEquals(List.of("b c.txt"), names(folder.getChildren()));
		assertEquals("hello", renamed.getContent().getString(StandardCharsets.UTF_8));
		assertEquals(5, renamed.getContent().getSize());
		assertTrue(renamed.isWriteable() && folder.isWriteable() && root.isWriteable());
		// Allows the server clock to differ from the local one by up to a minute.
		assertTrue(Math.abs(renamed.getContent().getLastModifiedTime() - System.currentTimeMillis()) < 60000);
		// deleteAll removes the folder and the renamed file, two objects in all.
		assertEquals(2, folder.deleteAll());
		assertFalse(folder.exists());
		SwingUtilities.invokeAndWait(() -> panel.closeConnection(s, true));
	}

	@Test
	void cancellingThePasswordStops() throws Exception {
		// An empty list makes the first prompt return null, which counts as cancelling.
		AtomicInteger asked = prompter(new ArrayList<String>().iterator());
		FileVirtualTerminal s = open("unitty");
		// Done once the prompt has been answered and the failed session is no longer part of the
		// panel.
		waitFor(() -> asked.get() == 1 && !panel.isAncestorOf(s));
		assertFalse(s.isConnected());
	}

	@Test
	void hostTabStoresDomainAndUserAndReadsThemBack() throws Exception {
		UniTTYSchemeHandler<?> handler = (UniTTYSchemeHandler<?>) ConnectionManager.getInstance().getSchemeHandler("smb");
		@SuppressWarnings("unchecked")
		SshToolsConnectionTab<Object> tab = (SshToolsConnectionTab<Object>) handler.createTabs().get(0);
		ResourceProfile<Object> profile = new ResourceProfile<>();
		tab.setConnectionProfile(profile);
		List<JTextField> fields = fields(tab);
		fields.get(0).setText("localhost");
		// A domain containing a space, to check how it is stored in the user name.
		fields.get(2).setText("MY CORP");
		fields.get(3).setText("bob");
		fields.get(4).setText("share");
		tab.applyTab();
		// The tab stores domain and user together as one user name: the space in "MY CORP" becomes
		// '+', and '$' separates the parts.
		assertEquals("MY+CORP$bob", profile.getUsername());
		File file = new File(dir, "share.connection");
		profile.save(file);

		@SuppressWarnings("unchecked")
		SshToolsConnectionTab<Object> again = (SshToolsConnectionTab<Object>) handler.createTabs().get(0);
		// A fresh tab given the reloaded profile must split the stored user name back into domain
		// and user.
		again.setConnectionProfile(ResourceProfile.load(file));
		List<JTextField> read = fields(again);
		assertEquals("MY CORP", read.get(2).getText());
		assertEquals("bob", read.get(3).getText());
	}

	private static AtomicInteger prompter(Iterator<String> answers) {
		AtomicInteger asked = new AtomicInteger();
		SafeAuthenticator.getInstance().getPrompters().put("smb", (parent, auth, user, stored) -> {
			asked.incrementAndGet();
			// Returns the next canned answer, or null once the list runs out, which the
			// authenticator treats as a cancel.
			return answers.hasNext() ? answers.next().toCharArray() : null;
		});
		return asked;
	}

	private static FileVirtualTerminal open(String userinfo) throws Exception {
		// The user info goes straight into the URI, so "unitty:wrong" supplies both user and
		// password.
		ResourceProfile<?> profile = new ResourceProfile<>(new URI("smb://" + userinfo + "@localhost/share/"));
		FileVirtualTerminal[] s = new FileVirtualTerminal[1];
		SwingUtilities.invokeAndWait(() -> s[0] = (FileVirtualTerminal) panel.connect(profile, true, null, null, null));
		return s[0];
	}

	/* Host, port, domain, user and path, in the order the tab lays them out */
	private static List<JTextField> fields(SshToolsConnectionTab<?> tab) {
		List<JTextField> l = new ArrayList<>();
		Arrays.stream(((Container) tab.getTabComponent()).getComponents()).filter(JTextField.class::isInstance)
				.forEach(c -> l.add((JTextField) c));
		// The tab must hold exactly five text fields, or the indexes the tests use would point at
		// the wrong fields.
		assertEquals(5, l.size());
		return l;
	}

	private static List<String> names(FileObject[] files) {
		return Arrays.stream(files).map(f -> f.getName().getBaseName()).toList();
	}

	/**
	 * Polls every 100 ms and fails with "Timed out" after 15 seconds.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out");
			Thread.sleep(100);
		}
	}
}

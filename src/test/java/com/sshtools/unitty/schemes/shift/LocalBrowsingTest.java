package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.StatusElement;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;

import org.apache.commons.vfs2.FileObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Browsing local folders opened through the "file" scheme. */
class LocalBrowsingTest {
	@TempDir
	Path dir;

	@Test
	void navigationActionsListTheFolderTheyName() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("sub"));
		FileVirtualTerminal s = open(dir);
		// Double-click on a folder row opens it.
		onEdt(() -> {
			s.getView().select(s.getModel().getFileAt(names(s).indexOf("sub")));
			Component table = s.getView().getComponent();
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		waitFor(() -> sub.equals(current(s)));
		settle(s);
		Action back = action(s, BackAction.class), forward = action(s, ForwardAction.class);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled(), "Forward after an ordinary move");
		go(s, back, dir);
		go(s, forward, sub);
		go(s, action(s, HomeAction.class), dir);
		go(s, action(s, UpAction.class), dir.getParent());
		settle(s);
		assertEquals(dir.getParent(), current(s), "Up from home stays on the parent");
		go(s, action(s, RootAction.class), Paths.get("/"));
		close(s);
	}

	@Test
	void addressBarBreadcrumbsAndTypedPaths() throws Exception {
		Path deeper = Files.createDirectories(dir.resolve("sub/deeper"));
		FileVirtualTerminal s = open(deeper);
		FileVirtualTerminal.AddressAction address = action(s, FileVirtualTerminal.AddressAction.class);
		AddressPanel bar = (AddressPanel) address.getValue("Component");
		AbstractButton crumb = onEdt(() -> find(bar, AbstractButton.class,
				b -> b.getAction() != null && "sub".equals(b.getAction().getValue(Action.NAME))));
		onEdt(() -> {
			crumb.doClick();
			return null;
		});
		waitFor(() -> dir.resolve("sub").equals(current(s)));

		perform(action(s, LocationEntryAction.class));
		assertTrue(bar.isTextEntryVisible());
		FileNameTextField field = (FileNameTextField) bar.getComponent(0);
		onEdt(() -> {
			field.setText("deeper");
			field.postActionEvent();
			return null;
		});
		waitFor(() -> deeper.equals(current(s)));

		onEdt(() -> {
			field.setText(dir.resolve("missing").toString());
			field.postActionEvent();
			return null;
		});
		waitFor(() -> s.getMessagePanel().isVisible());
		perform(action(s, LocationEntryAction.class));
		assertFalse(bar.isTextEntryVisible());
		close(s);
	}

	@Test
	void statusBarShowsConnectionHostAndProtocol() throws Exception {
		// Joined in the program's order, over a transport that calls its protocol secure.
		ResourceProfile<FileTransferTransport> p = new ResourceProfile<>(new URI(dir.toUri().toString()));
		FileVirtualTerminal s = new FileVirtualTerminal(p);
		LocalFileTransferTransport t = new LocalFileTransferTransport() {
			@Override
			public boolean isProtocolSecure() {
				return true;
			}
		};
		UniTTYPanel panel = panel();
		onEdt(() -> {
			s.init(panel);
			panel.addVirtualSession(s);
			t.init(s);
			return null;
		});
		assertTrue(t.connect(p, null));
		s.connect(t);
		waitFor(() -> ((JLabel) s.getStatusElements().toArray()[0]).getText().matches("(\\d+ c|C)onnected"));
		List<String> texts = new ArrayList<>();
		for (StatusElement e : s.getStatusElements())
			texts.add(((JLabel) e).getText());
		assertEquals(t.getHostDescription(), texts.get(1));
		assertEquals(List.of("File", "Local"), texts.subList(2, 4));
		JLabel protocol = (JLabel) s.getStatusElements().toArray()[2];
		assertNotNull(protocol.getIcon());
		onEdt(() -> {
			s.disconnect(true, null);
			return null;
		});
		assertNull(protocol.getIcon());
		assertEquals("", protocol.getText());
		close(s);
	}

	@Test
	void missingFolderIsReportedNotThrown() throws Exception {
		int before = panel().getVirtualSessionCount();
		ResourceProfile<?> p = new ResourceProfile<>(new URI(dir.resolve("missing").toUri().toString()));
		assertNotNull(onEdt(() -> panel().connect(p, true, null, null, null)));
		waitFor(() -> panel().getVirtualSessionCount() == before);
	}

	@Test
	void favouriteNamesAndPointsAtTheCurrentFolder() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("docs"));
		FileVirtualTerminal s = open(sub);
		ResourceProfile<FileTransferTransport> profile = new ResourceProfile<>(new URI("file:///"));
		assertEquals("docs - Server", s.prepareSave(profile, "Server"));
		assertEquals(sub.toString(), profile.getURI().getPath());
		close(s);
	}

	@Test
	void sizeOrderWithoutFoldersFirstPutsFoldersBeforeFiles() throws Exception {
		Files.createDirectories(dir.resolve("m-folder"));
		int[] sizes = { 300, 10, 50, 1 };
		for (int i = 0; i < sizes.length; i++)
			Files.write(dir.resolve((char) ('a' + i) + ".txt"), new byte[sizes[i]]);
		PreferencesStore.putBoolean("shift.foldersFirst", false);
		PreferencesStore.put(FileVirtualTerminal.PREF_DEFAULT_SORT_CRITERIA, "1,1,false,false");
		try {
			FileVirtualTerminal s = open(dir);
			waitFor(() -> names(s).equals(List.of("m-folder", "d.txt", "b.txt", "c.txt", "a.txt")));
			close(s);
		} finally {
			PreferencesStore.putBoolean("shift.foldersFirst", true);
			PreferencesStore.put(FileVirtualTerminal.PREF_DEFAULT_SORT_CRITERIA, "0,1,true,false");
		}
	}

	@Test
	void filesGetTheirTypeAndIcon() throws Exception {
		Files.write(dir.resolve("a.txt"), "text".getBytes());
		FileVirtualTerminal s = open(dir);
		FileObject txt = s.getModel().getFileAt(0);
		assertEquals("text/plain", ShiFTPlugin.getMIMEForFile(txt, s.getTransport()).getName());
		assertNotNull(ShiFTPlugin.getIconForFile(txt, 16, s.getTransport()));
		close(s);
	}
}

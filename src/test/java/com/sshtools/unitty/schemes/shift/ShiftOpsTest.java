package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sshtools.unitty.UniTTYPanel;

/**
 * Operations on the files of a local folder opened from the program's start.
 */
class ShiftOpsTest {

	@TempDir
	Path tmp;
	Path a;
	FileVirtualTerminal sa;
	UniTTYPanel panel;

	@BeforeEach
	void open() throws Exception {
		a = tree(tmp.resolve("a"));
		panel = ShiftUi.open(a);
		sa = session(panel, 0);
	}

	@AfterEach
	void close() throws Exception {
		ShiftUi.close(panel);
	}

	@Test
	void newFolderTakesTheFirstFreeNameAndStartsItsRename() throws Exception {
		Files.createDirectory(a.resolve("New Folder"));
		select(sa, "New Folder");
		SwingUtilities.invokeAndWait(sa::createFolder);
		assertTrue(Files.isDirectory(a.resolve("New Folder 2")));
		JTable table = (JTable) sa.getView().getComponent();
		assertTrue(table.isEditing());
		assertEquals("New Folder 2", sa.getModel().getFileAt(table.getEditingRow()).getName().getBaseName());
	}

	@Test
	void renameInEachViewAndRefuseATakenName() throws Exception {
		rename(FileView.Type.detailed, "one.txt", "d.txt");
		rename(FileView.Type.icons, "d.txt", "i.txt");
		rename(FileView.Type.names, "i.txt", "n.txt");
		await(() -> Files.exists(a.resolve("n.txt")) && !Files.exists(a.resolve("one.txt")));
		rename(FileView.Type.names, "n.txt", "dir1");
		assertTrue(has(answer("OK"), "Failed to rename!"));
		assertTrue(Files.exists(a.resolve("n.txt")));
	}

	private void rename(FileView.Type type, String from, String to) throws Exception {
		SwingUtilities.invokeAndWait(() -> sa.loadView(type));
		select(sa, from);
		SwingUtilities.invokeAndWait(sa::rename);
		await(() -> !findAll(sa.getView().getComponent(), JTextComponent.class).isEmpty());
		JTextComponent field = find(sa.getView().getComponent(), JTextComponent.class);
		SwingUtilities.invokeLater(() -> {
			field.setText(to);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	@Test
	void deleteAsksThenRemovesAFolderWithItsContents() throws Exception {
		select(sa, "dir1");
		SwingUtilities.invokeLater(sa::removeSelected);
		assertTrue(has(answer("No"), "Are you sure you wish to remove the selected folder and all its contents?"));
		assertTrue(Files.exists(a.resolve("dir1/sub/f2.txt")));
		SwingUtilities.invokeLater(sa::removeSelected);
		answer("Yes");
		await(() -> !Files.exists(a.resolve("dir1")));
	}

	@Test
	void attributesShowNameTypeSizeLocationAndModified() throws Exception {
		PropertyPage page = sa.getTransport().getPropertyPageFactories()[0].createPage();
		SwingUtilities.invokeAndWait(() -> {
			try {
				page.setFile(sa.getTransport().toFileObject(a.resolve("one.txt").toFile()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String modified = DateFormat.getDateTimeInstance().format(new Date(a.resolve("one.txt").toFile().lastModified()));
		await(() -> labels(page).containsAll(List.of("one.txt", "5 bytes", a.toUri().toString().replaceAll("/$", ""), modified))
				&& labels(page).stream().anyMatch(t -> t.contains("text/plain")));
		SwingUtilities.invokeAndWait(() -> {
			try {
				page.setFile(sa.getTransport().toFileObject(a.resolve("dir1").toFile()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(labels(page).contains("2 item(s)"));
	}

	private static List<String> labels(PropertyPage page) {
		return findAll(page.getComponent(), JLabel.class).stream().map(JLabel::getText).toList();
	}

	@Test
	void tickingThePermissionsChangesTheFileMode() throws Exception {
		PropertyPage page = sa.getTransport().getPropertyPageFactories()[0].createPage();
		Path f = a.resolve("one.txt");
		SwingUtilities.invokeAndWait(() -> {
			try {
				page.setFile(sa.getTransport().toFileObject(f.toFile()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (JCheckBox box : findAll(page.getComponent(), JCheckBox.class)) {
				if (box.getText().equals("Executable") || box.getText().equals("Writeable"))
					box.doClick();
			}
		});
		await(() -> {
			try {
				return Files.getPosixFilePermissions(f).contains(PosixFilePermission.OWNER_EXECUTE)
						&& !Files.getPosixFilePermissions(f).contains(PosixFilePermission.OWNER_WRITE);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void openHandsTheFileToTheDesktopOrReportsItCannot() throws Exception {
		select(sa, "one.txt");
		SwingUtilities.invokeLater(sa::openSelectedNatively);
		assertTrue(has(answer("OK"), "one.txt"));
	}
}

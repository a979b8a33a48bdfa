package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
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
		panel = openWindow(a);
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
		// The editor takes the keyboard
		waitFor(field::isFocusOwner);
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
		PropertyPage page = page(a.resolve("one.txt"));
		String modified = DateFormat.getDateTimeInstance().format(new Date(a.resolve("one.txt").toFile().lastModified()));
		await(() -> labels(page).containsAll(List.of("one.txt", "5 bytes", a.toUri().toString().replaceAll("/$", ""), modified))
				&& labels(page).stream().anyMatch(t -> t.contains("text/plain")));
		assertTrue(labels(page(a.resolve("dir1"))).contains("2 item(s)"));
		assertTrue(labels(page(Paths.get("/"))).contains("file:///"));
	}

	@Test
	void closingTheSynchronizeWarningIsNo() throws Exception {
		Path target = Files.createDirectories(tmp.resolve("t"));
		write(target.resolve("keep.txt"), "keep");
		select(sa, "dir1");
		SwingUtilities.invokeLater(() -> sa.downloadTo(target.toFile()));
		answer("Synchronize");
		// The warning that the folder is not empty is closed, not answered
		JDialog[] warning = new JDialog[1];
		await(() -> (warning[0] = onEdt(() -> (JDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class,
						o -> String.valueOf(o.getMessage()).contains("is not empty")) != null)
				.findFirst().orElse(null))) != null);
		SwingUtilities.invokeLater(() -> warning[0].dispatchEvent(new WindowEvent(warning[0], WindowEvent.WINDOW_CLOSING)));
		await(() -> !warning[0].isShowing());
		ShiftUi.sleep(1000);
		assertFalse(Files.exists(target.resolve("dir1")));
	}

	@Test
	void tickingThePermissionsChangesTheFileMode() throws Exception {
		Path f = a.resolve("one.txt");
		PropertyPage page = page(f);
		SwingUtilities.invokeAndWait(() -> findAll(page.getComponent(), JCheckBox.class).stream()
				.filter(box -> box.getText().equals("Executable") || box.getText().equals("Writeable")).forEach(JCheckBox::doClick));
		await(() -> "r-xr--r--".equals(mode(f)));
	}

	/** The transport's first property page, on the file. */
	private PropertyPage page(Path f) throws Exception {
		PropertyPage page = sa.getTransport().getPropertyPageFactories()[0].createPage();
		FileObject file = sa.getTransport().toFileObject(f.toFile());
		SwingUtilities.invokeAndWait(() -> {
			try {
				page.setFile(file);
			} catch (FileSystemException e) {
				throw new IllegalStateException(e);
			}
		});
		return page;
	}

	private static String mode(Path f) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(f));
		} catch (IOException e) {
			return null;
		}
	}

	private static List<String> labels(PropertyPage page) {
		return findAll(page.getComponent(), JLabel.class).stream().map(JLabel::getText).toList();
	}

	/** The desktop here takes the file and fails to show it, and that failure is reported. */
	@Test
	void openHandsTheFileToTheDesktop() throws Exception {
		select(sa, "one.txt");
		SwingUtilities.invokeLater(sa::openSelectedNatively);
		assertTrue(has(answer("OK"), "one.txt"));
	}
}

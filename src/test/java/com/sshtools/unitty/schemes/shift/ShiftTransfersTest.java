package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.treetable.JTreeTable;
import com.sshtools.unitty.UniTTYPanel;

/**
 * Transfers between two local folders opened from the program's start.
 */
class ShiftTransfersTest {

	@TempDir
	Path tmp;
	Path a, b;
	FileVirtualTerminal sa, sb;
	UniTTYPanel panel;

	@BeforeEach
	void open() throws Exception {
		a = tree(tmp.resolve("a"));
		b = Files.createDirectories(tmp.resolve("b"));
		panel = openWindow(a, b);
		sa = session(panel, 0);
		sb = session(panel, 1);
	}

	@AfterEach
	void close() throws Exception {
		ShiftUi.close(panel);
	}

	@Test
	void downloadFileAndFolderRecursiveAndFlat() throws Exception {
		String key = "shift.defaultLocalDownloadDirectory", old = PreferencesStore.get(key, System.getProperty("user.home") + "/Downloads");
		PreferencesStore.put(key, b.resolve("Downloads").toString());
		select(sa, "one.txt");
		perform(ShiftUi.action(sa, DownloadAction.class));
		PreferencesStore.put(key, old);
		await(() -> "hello".equals(read(b.resolve("Downloads/one.txt"))));

		select(sa, "dir1");
		SwingUtilities.invokeLater(() -> sa.downloadTo(b.toFile()));
		answer("Recurse Copy");
		await(() -> Files.exists(b.resolve("dir1/sub/f2.txt")));

		Path c = Files.createDirectories(tmp.resolve("c"));
		SwingUtilities.invokeLater(() -> sa.downloadTo(c.toFile()));
		answer("Flat Copy");
		await(() -> Files.exists(c.resolve("dir1/f1.txt")));
		assertFalse(Files.exists(c.resolve("dir1/sub")));
	}

	@Test
	void downloadToChosenFile() throws Exception {
		select(sa, "one.txt");
		SwingUtilities.invokeLater(() -> sa.downloadTo());
		answer(null, b.resolve("copy.txt").toFile());
		await(() -> Files.exists(b.resolve("copy.txt")));
		assertEquals("hello", Files.readString(b.resolve("copy.txt")));
	}

	@Test
	void uploadFileAndFolder() throws Exception {
		SwingUtilities.invokeLater(() -> sb.upload());
		answer(null, a.resolve("one.txt").toFile(), a.resolve("dir1").toFile());
		answer("Recurse Copy");
		await(() -> Files.exists(b.resolve("dir1/sub/f2.txt")) && Files.exists(b.resolve("one.txt")));
	}

	@Test
	void copyAndPasteCopiesCutAndPasteMoves() throws Exception {
		select(sa, "one.txt");
		sa.copy();
		sb.paste();
		await(() -> Files.exists(b.resolve("one.txt")));
		assertTrue(Files.exists(a.resolve("one.txt")));

		select(sa, "dir1");
		key(sa, KeyEvent.VK_X);
		key(sb, KeyEvent.VK_V);
		await(() -> Files.exists(b.resolve("dir1/sub/f2.txt")) && !Files.exists(a.resolve("dir1")));
	}

	/** Ctrl and the key, pressed in the session's file list as if it had the focus. */
	private static void key(FileVirtualTerminal s, int code) throws Exception {
		JComponent list = s.getView().getComponent();
		SwingUtilities.invokeAndWait(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(list,
				new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	void existingTargetAsksAndEachAnswerIsHonoured() throws Exception {
		Files.writeString(b.resolve("one.txt"), "old");
		Files.writeString(b.resolve("f1.txt"), "old");
		select(sa, "one.txt");
		sa.copy();
		sb.paste();
		assertTrue(answer("Skip").contains("<html>Name: <b>one.txt</b></html>"));
		sb.paste();
		answer("Cancel");
		ShiftUi.sleep(500);
		assertEquals("old", Files.readString(b.resolve("one.txt")));
		sb.paste();
		answer("Replace");
		await(() -> "hello".equals(read(b.resolve("one.txt"))));

		Files.writeString(b.resolve("one.txt"), "old");
		Files.writeString(a.resolve("two.txt"), "two");
		Files.writeString(b.resolve("two.txt"), "old");
		select(sa, "one.txt", "two.txt");
		sa.copy();
		sb.paste();
		answer("Skip+");
		select(sa, "one.txt");
		sa.copy();
		sb.paste();
		answer("Replace");
		await(() -> "hello".equals(read(b.resolve("one.txt"))));
		assertEquals("old", Files.readString(b.resolve("two.txt")));
	}

	@Test
	void closingAsksAndCancelsOnlyThatSessionsTransfers() throws Exception {
		select(sa, "one.txt");
		sa.downloadTo(tmp.toFile());
		await(() -> Files.exists(tmp.resolve("one.txt")));
		Op done = List.copyOf(TransferServiceImpl.getInstance().getQueue()).stream().reduce((x, y) -> y).get();
		await(() -> done.getStatus() == Op.Status.complete);
		Path fifo = a.resolve("slow.txt");
		new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor();
		select(sa, "slow.txt");
		sa.downloadTo(b.toFile());
		Files.writeString(b.resolve("one.txt"), "x");
		select(sb, "one.txt");
		sb.copy();
		sa.paste();
		await(() -> TransferServiceImpl.getInstance().getTransfersOfStatus(sa.getTransport(), Op.Status.waiting) == 1);
		sb.downloadTo(a.resolve("dir1").toFile());
		CompletableFuture<Boolean> closed = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> closed.complete(sa.canClose()));
		assertTrue(answer("No").contains("There are 2 active file operations in progress!\nDo you want to cancel these operations and close the session?"));
		assertFalse(closed.get(20, TimeUnit.SECONDS));
		CompletableFuture<Boolean> closed2 = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> closed2.complete(sa.canClose()));
		answer("Yes");
		assertTrue(closed2.get(20, TimeUnit.SECONDS));
		assertEquals(Op.Status.complete, done.getStatus());
		Files.writeString(fifo, "abc");
		await(() -> "x".equals(read(a.resolve("dir1/one.txt"))));
		assertEquals("hello", read(a.resolve("one.txt")));
		assertEquals("", read(b.resolve("slow.txt")));
	}

	@Test
	void popupShowsProgressCancelsRetriesAChildCopyAndOffersTheFolder() throws Exception {
		Path fifo = a.resolve("slow.txt");
		new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor();
		Thread writer = new Thread(() -> {
			try (var out = Files.newOutputStream(fifo)) {
				while (true) {
					out.write(new byte[65536]);
					Thread.sleep(20);
				}
			} catch (Exception e) {
			}
		});
		writer.start();
		select(sa, "slow.txt");
		sa.copy();
		sb.paste();
		JPopupMenu menu = (JPopupMenu) action(sb, Action.SHORT_DESCRIPTION, "Transfers").getValue("menu");
		await(() -> button(menu, "Cancel") != null && find(menu, JProgressBar.class).isVisible()
				&& sb.getStatusElements().stream().anyMatch(e -> e instanceof JLabel && "1/1".equals(((JLabel) e).getText())));
		SwingUtilities.invokeAndWait(button(menu, "Cancel")::doClick);
		await(() -> button(menu, "Retry") != null);
		writer.join(5000);
		new Thread(() -> ShiftUi.write(fifo, "abc")).start();
		SwingUtilities.invokeAndWait(button(menu, "Retry")::doClick);
		await(() -> "abc".equals(read(b.resolve("slow.txt"))) && button(menu, "Open Folder") != null);
		assertTrue(button(menu, "Open Folder").isEnabled());
	}

	@Test
	void addingAWaitingOperationAgainRunsItOnce() throws Exception {
		Path fifo = a.resolve("slow.txt");
		new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor();
		select(sa, "slow.txt");
		sa.downloadTo(b.toFile());
		AtomicInteger runs = new AtomicInteger();
		FileObject dir = sa.getModel().getCurrentDirectory();
		Op op = new SetWriteableOp(dir, sa.getTransport(), null, true) {
			@Override
			protected void onRun() {
				runs.incrementAndGet();
			}
		};
		TransferServiceImpl.getInstance().addOp(op);
		TransferServiceImpl.getInstance().addOp(op);
		Files.writeString(fifo, "abc");
		await(() -> op.getStatus() == Op.Status.complete);
		ShiftUi.sleep(1000);
		assertEquals(1, runs.get());
	}

	@Test
	void aCopyInErrorWithoutAnExceptionOffersRetry() throws Exception {
		TransferServiceImpl.getInstance().clear();
		JPopupMenu menu = (JPopupMenu) action(sb, Action.SHORT_DESCRIPTION, "Transfers").getValue("menu");
		FileObject dir = sa.getModel().getCurrentDirectory();
		TransferServiceImpl.getInstance().addOp(new CopyFile(TransferServiceImpl.getInstance(), null, dir.resolveFile("one.txt"),
				dir.resolveFile("dir1/one.txt"), sa.getTransport()) {
			@Override
			public void run() {
				setStatus(Op.Status.error);
			}
		});
		await(() -> button(menu, "Retry") != null);
	}

	@Test
	void progressRendererPaintsWithoutTextAndRatesWithinTheFirstSecond() throws Exception {
		ProgressCellRenderer r = new ProgressCellRenderer();
		new JPanel().add(r);
		r.setSize(104, 20);
		r.paint(new BufferedImage(104, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
		r.started();
		r.setProgress(new Progress(1000, 2000, null, Color.white, Color.blue));
		assertTrue(Float.isFinite(r.getBytesPerSecond()));
		ShiftUi.sleep(1500);
		r.setProgress(new Progress(3000, 6000, null, Color.white, Color.blue));
		assertTrue(r.getBytesPerSecond() < 2500, "rate " + r.getBytesPerSecond());
	}

	@Test
	void showAllTransfersListsEachOperationOnce() throws Exception {
		JPopupMenu menu = (JPopupMenu) action(sb, Action.SHORT_DESCRIPTION, "Transfers").getValue("menu");
		SwingUtilities.invokeAndWait(((AbstractButton) menu.getComponent(0))::doClick);
		await(() -> panel.getVirtualSessionCount() == 3);
		select(sa, "dir1");
		sa.copy();
		sb.paste();
		answer("Recurse Copy");
		await(() -> Files.exists(b.resolve("dir1/sub/f2.txt")));
		TreeModel model = find((TransfersVirtualTerminal) panel.getVirtualSession(2), JTreeTable.class).getTree().getModel();
		Op op = List.copyOf(TransferServiceImpl.getInstance().getQueue()).stream().filter(o -> o.getTarget().getName().getBaseName().equals("b"))
				.reduce((x, y) -> y).get();
		assertEquals(4, op.getChildren().size());
		List<Object> nodes = new ArrayList<>();
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
			if (((QueueNode) model.getChild(model.getRoot(), i)).getOp() == op)
				nodes.add(model.getChild(model.getRoot(), i));
		assertEquals(1, nodes.size());
		assertEquals(4, model.getChildCount(nodes.get(0)));
	}

	@Test
	void dragFromOnePaneToTheSplitViewCopies() throws Exception {
		String key = "shift.defaultLocalDownloadDirectory", old = PreferencesStore.get(key, System.getProperty("user.home") + "/Downloads");
		PreferencesStore.put(key, b.toString());
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, sa)).setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> action(sa, Action.NAME, "Split View").actionPerformed(null));
		await(() -> panel.getVirtualSessionCount() == 3 && session(panel, 2).getModel() != null
				&& session(panel, 2).getModel().getCurrentDirectory() != null);
		PreferencesStore.put(key, old);
		select(sa, "one.txt");
		JTable table = (JTable) sa.getView().getComponent();
		Point from = table.getCellRect(table.getSelectedRow(), 0, true).getLocation();
		SwingUtilities.convertPointToScreen(from, table);
		JViewport to = session(panel, 2).getScrollPane().getViewport();
		Point end = new Point(to.getWidth() / 2, to.getHeight() / 2);
		SwingUtilities.convertPointToScreen(end, to);
		SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(sa)::toFront);
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		/* A drag gesture the toolkit misses is made again */
		for (int t = 0; t < 3 && !Files.exists(b.resolve("one.txt")); t++) {
			robot.mouseMove(from.x + 10, from.y + 5);
			robot.delay(500);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			for (int i = 1; i <= 20; i++)
				robot.mouseMove(from.x + 10 + (end.x - from.x - 10) * i / 20, from.y + 5 + (end.y - from.y - 5) * i / 20);
			robot.delay(500);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(3000);
		}
		await(() -> "hello".equals(read(b.resolve("one.txt"))));
	}

	/** Needs the Samba server of .ci/run: share "share" on localhost, user "unitty", password "unitty-test". */
	@Test
	void copyToAndFromAnSmbShare() throws Exception {
		UniTTYPanel smb = openWindow("smb://unitty:unitty-test@localhost/share/");
		FileVirtualTerminal ss = session(smb, 0);
		FileObject dir = ss.getTransport().getRootFile().resolveFile("t" + System.nanoTime());
		try {
			dir.createFolder();
			ss.changeDirectory(dir, true);
			await(() -> dir.equals(ss.getModel().getCurrentDirectory()));
			select(sa, "one.txt", "dir1");
			sa.copy();
			ss.paste();
			answer("Recurse Copy");
			await(() -> exists(dir, "dir1/sub/f2.txt") && exists(dir, "one.txt"));
			SwingUtilities.invokeAndWait(ss::refresh);
			select(ss, "one.txt", "dir1");
			ss.copy();
			sb.paste();
			answer("Recurse Copy");
			await(() -> "y".equals(read(b.resolve("dir1/sub/f2.txt"))) && "hello".equals(read(b.resolve("one.txt"))));
			FileObject root = dir.getParent();
			ss.changeDirectory(root, true);
			await(() -> root.equals(ss.getModel().getCurrentDirectory()));
			dir.deleteAll();
		} finally {
			ShiftUi.close(smb);
		}
	}

	static boolean exists(FileObject dir, String path) {
		try {
			return dir.resolveFile(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	static Action action(FileVirtualTerminal s, String key, String value) {
		return s.getActions().stream().filter(x -> value.equals(x.getValue(key))).findFirst().get();
	}

	static AbstractButton button(JPopupMenu menu, String action) {
		for (AbstractButton b : findAll(menu, AbstractButton.class)) {
			if (b.getAction() != null && action.equals(b.getAction().getValue(Action.NAME)))
				return b;
		}
		return null;
	}
}

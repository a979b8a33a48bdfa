package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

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
		panel = ShiftUi.open(a, b);
		sa = session(panel, 0);
		sb = session(panel, 1);
	}

	@AfterEach
	void close() throws Exception {
		ShiftUi.close(panel);
	}

	@Test
	void downloadFileAndFolderRecursiveAndFlat() throws Exception {
		select(sa, "one.txt");
		sa.downloadTo(b.toFile());
		await(() -> Files.exists(b.resolve("one.txt")));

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
		sa.cut();
		sb.paste();
		await(() -> Files.exists(b.resolve("dir1/sub/f2.txt")) && !Files.exists(a.resolve("dir1")));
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
		Path fifo = a.resolve("slow.txt");
		new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor();
		select(sa, "slow.txt");
		sa.downloadTo(b.toFile());
		Files.writeString(b.resolve("one.txt"), "x");
		select(sb, "one.txt");
		sb.downloadTo(a.resolve("dir1").toFile());
		CompletableFuture<Boolean> closed = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> closed.complete(sa.canClose()));
		assertTrue(answer("No").contains("There are 1 active file operations in progress!\nDo you want to cancel these operations and close the session?"));
		assertFalse(closed.get());
		CompletableFuture<Boolean> closed2 = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> closed2.complete(sa.canClose()));
		answer("Yes");
		assertTrue(closed2.get());
		Files.writeString(fifo, "abc");
		await(() -> Files.exists(a.resolve("dir1/one.txt")));
		assertFalse(Files.exists(b.resolve("slow.txt")) && Files.size(b.resolve("slow.txt")) > 0);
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
		JPopupMenu menu = (JPopupMenu) sb.getActions().stream().filter(x -> "Transfers".equals(x.getValue(Action.SHORT_DESCRIPTION))).findFirst()
				.get().getValue("menu");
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
	void showAllTransfersListsEachOperationOnce() throws Exception {
		JPopupMenu menu = (JPopupMenu) sb.getActions().stream()
				.filter(x -> "Transfers".equals(x.getValue(Action.SHORT_DESCRIPTION))).findFirst().get().getValue("menu");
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
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
			QueueNode n = (QueueNode) model.getChild(model.getRoot(), i);
			if (n.getOp() == op)
				nodes.add(n);
		}
		assertEquals(1, nodes.size());
		assertEquals(4, model.getChildCount(nodes.get(0)));
	}

	@Test
	void dragFromOnePaneToTheSplitViewCopies() throws Exception {
		PreferencesStore.put("shift.defaultLocalDownloadDirectory", b.toString());
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, sa)).setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> sa.getActions().stream().filter(x -> "Split View".equals(x.getValue(Action.NAME)))
				.findFirst().get().actionPerformed(null));
		await(() -> panel.getVirtualSessionCount() == 3 && session(panel, 2).getModel() != null
				&& session(panel, 2).getModel().getCurrentDirectory() != null);
		select(sa, "one.txt");
		JTable table = (JTable) sa.getView().getComponent();
		Point from = table.getCellRect(table.getSelectedRow(), 0, true).getLocation();
		SwingUtilities.convertPointToScreen(from, table);
		JViewport to = session(panel, 2).getScrollPane().getViewport();
		Point end = new Point(to.getWidth() / 2, to.getHeight() / 2);
		SwingUtilities.convertPointToScreen(end, to);
		Robot robot = new Robot();
		robot.delay(1000);
		robot.setAutoDelay(40);
		robot.mouseMove(from.x + 10, from.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + 10 + (end.x - from.x - 10) * i / 20, from.y + 5 + (end.y - from.y - 5) * i / 20);
		robot.delay(500);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await(() -> "hello".equals(read(b.resolve("one.txt"))));
	}

	static AbstractButton button(JPopupMenu menu, String action) {
		for (AbstractButton b : findAll(menu, AbstractButton.class)) {
			if (b.getAction() != null && action.equals(b.getAction().getValue(Action.NAME)))
				return b;
		}
		return null;
	}
}

package com.sshtools.unitty.schemes.shift;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;

/**
 * Starts the program with its plug-ins, opens file sessions on folders the way the program
 * does (in one shared window's panel, or in a window of their own) and answers its dialogs.
 */
class ShiftUi {

	private static UniTTY app;
	private static UniTTYPanel panel;

	/**
	 * Starts the program. The sessions of {@link #open(Path)} and the windows of
	 * {@link #openWindow(String...)} each have a start of their own, as the program's state
	 * carries over from test to test.
	 */
	static UniTTY start() throws Exception {
		UniTTY a = new UniTTY();
		a.start(new String[0]);
		return a;
	}

	/** The panel of the window shared by the sessions {@link #open(Path)} opens. */
	static synchronized UniTTYPanel panel() throws Exception {
		if (panel == null) {
			UniTTY a = start();
			SwingUtilities.invokeAndWait(() -> panel = a.open().getApplicationPanel());
		}
		return panel;
	}

	/** Connects a "file" profile on the folder in the shared panel and waits for its listing. */
	static FileVirtualTerminal open(Path dir) throws Exception {
		ResourceProfile<?> profile = new ResourceProfile<>(new URI(dir.toUri().toString()));
		UniTTYPanel p = panel();
		FileVirtualTerminal s = onEdt(() -> (FileVirtualTerminal) p.connect(profile, true, null, null, null));
		waitFor(() -> s.isConnected() && dir.equals(current(s)));
		return s;
	}

	static void close(FileVirtualTerminal s) throws Exception {
		onEdt(() -> panel().closeConnection(s, true));
	}

	/**
	 * Opens a window with a file session on each folder or URI, as the program's start does, and
	 * waits until each lists its folder.
	 */
	static UniTTYPanel openWindow(Path... dirs) throws Exception {
		String[] uris = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++)
			uris[i] = dirs[i].toUri().toString();
		return openWindow(uris);
	}

	static UniTTYPanel openWindow(String... uris) throws Exception {
		if (app == null)
			app = start();
		UniTTYPanel panel = onEdt(() -> app.open(uris).getApplicationPanel());
		try {
			await(() -> {
				for (int i = 0; i < uris.length; i++) {
					if (panel.getVirtualSessionCount() <= i || !(panel.getVirtualSession(i) instanceof FileVirtualTerminal)
							|| session(panel, i).getModel() == null || session(panel, i).getModel().getCurrentDirectory() == null)
						return false;
				}
				return true;
			});
		} catch (AssertionError e) {
			close(panel);
			throw e;
		}
		return panel;
	}

	/** Closes the window's sessions and the window, before its folders go. */
	static void close(UniTTYPanel panel) throws Exception {
		TransferServiceImpl.getInstance().cancelAll();
		SwingUtilities.invokeAndWait(() -> {
			panel.closeAll();
			SwingUtilities.getWindowAncestor(panel).dispose();
		});
	}

	static FileVirtualTerminal session(UniTTYPanel panel, int i) {
		return (FileVirtualTerminal) panel.getVirtualSession(i);
	}

	static Path current(FileVirtualTerminal s) {
		return s.getModel() == null || s.getModel().getCurrentDirectory() == null ? null
				: Paths.get(s.getModel().getCurrentDirectory().getName().getPath());
	}

	static List<String> names(FileVirtualTerminal s) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < s.getModel().getRowCount(); i++)
			l.add(s.getModel().getFileAt(i).getName().getBaseName());
		return l;
	}

	@SuppressWarnings("unchecked")
	static <A extends Action> A action(FileVirtualTerminal s, Class<A> type) {
		return (A) s.getActions().stream().filter(type::isInstance).findFirst().orElseThrow();
	}

	static void perform(Action a) throws Exception {
		onEdt(() -> {
			a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	/** Moves through the session and waits for the listing of the folder. */
	static void go(FileVirtualTerminal s, Action a, Path expected) throws Exception {
		perform(a);
		waitFor(() -> expected.equals(current(s)));
	}

	/** Picks the view in the shared window's View menu, in its view chooser sub-menu. */
	static void view(FileVirtualTerminal s, String label) throws Exception {
		onEdt(() -> {
			JMenu top = (JMenu) item(panel().getMenuBar().getComponents(), "View");
			JMenu chooser = (JMenu) item(top.getMenuComponents(), "View");
			item(chooser.getMenuComponents(), label).doClick();
			return null;
		});
	}

	static JMenuItem item(Component[] items, String label) {
		return (JMenuItem) Arrays.stream(items).filter(c -> c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()))
				.findFirst().orElseThrow();
	}

	/** Waits until the listings the session has queued, and any they queue, are done. */
	static void settle(FileVirtualTerminal s) throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			s.runRefreshingTask(done::countDown);
			done.await();
		}
		onEdt(() -> null);
	}

	/** Refreshes the listing, for files made outside the program, and selects the named files of it only. */
	static void select(FileVirtualTerminal s, String... names) throws Exception {
		perform(action(s, RefreshAction.class));
		List<FileObject> files = new ArrayList<>();
		/* Loads under way end first: a load clears the selection */
		CountDownLatch done = new CountDownLatch(1);
		s.runRefreshingTask(done::countDown);
		done.await();
		SwingUtilities.invokeAndWait(() -> {
		});
		await(() -> {
			files.clear();
			for (int r = 0; r < s.getModel().getRowCount(); r++) {
				if (List.of(names).contains(s.getModel().getFileAt(r).getName().getBaseName()))
					files.add(s.getModel().getFileAt(r));
			}
			return files.size() == names.length;
		});
		SwingUtilities.invokeAndWait(() -> {
			s.getView().clearSelection();
			files.forEach(s.getView()::select);
		});
	}

	static boolean has(List<String> texts, String text) {
		return texts.stream().anyMatch(t -> t != null && t.contains(text));
	}

	static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (Exception e) {
			return null;
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	/** Waits up to 20 seconds for the condition. */
	static void await(Callable<Boolean> c) throws Exception {
		for (long t = System.currentTimeMillis() + 20000; !c.call(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < t, "timed out");
	}

	/** Waits for the condition, checked on the event thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		await(() -> onEdt(condition));
	}

	/**
	 * Answers the next dialog that offers the button: clicks it (ticking its check box first when
	 * the text ends in "+"), or approves a file chooser's selection of the given files. Returns the
	 * texts the dialog showed.
	 */
	static List<String> answer(String answer, File... chosen) throws Exception {
		String button = answer == null ? null : answer.replace("+", "");
		List<String> texts = new ArrayList<>();
		Window[] shown = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<Component> all = new ArrayList<>();
					collect(w, all);
					for (Component c : all) {
						if (c instanceof JFileChooser && button == null) {
							JFileChooser fc = (JFileChooser) c;
							// The chooser lists the folder first: a listing still under way drops the selection
							SwingUtilities.invokeLater(() -> fc.setCurrentDirectory(chosen[0].getParentFile()));
							sleep(1000);
							SwingUtilities.invokeLater(() -> {
								if (fc.isMultiSelectionEnabled())
									fc.setSelectedFiles(chosen);
								else
									fc.setSelectedFile(chosen[0]);
								fc.approveSelection();
							});
							shown[0] = w;
							return true;
						}
						if (c instanceof AbstractButton && button != null && button.equals(((AbstractButton) c).getText())) {
							for (Component t : all) {
								if (t instanceof javax.swing.JCheckBox && answer.endsWith("+"))
									((javax.swing.JCheckBox) t).setSelected(true);
								if (t instanceof javax.swing.JLabel)
									texts.add(((javax.swing.JLabel) t).getText());
								if (t instanceof JOptionPane && ((JOptionPane) t).getMessage() instanceof String)
									texts.add((String) ((JOptionPane) t).getMessage());
							}
							SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
							shown[0] = w;
							return true;
						}
					}
				}
			}
			return false;
		});
		await(() -> !shown[0].isShowing());
		return texts;
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<Component> all = new ArrayList<>();
		collect(c, all);
		return all.stream().filter(type::isInstance).map(type::cast).toList();
	}

	static <T> T find(Container c, Class<T> type) {
		return findAll(c, type).get(0);
	}

	/** The first component of the type, in or below the container, that passes the test, or null. */
	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		return findAll(c, type).stream().filter(test).findFirst().orElse(null);
	}

	static void write(Path p, String text) {
		try {
			Files.writeString(p, text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container)
				collect((Container) k, all);
		}
	}

	static Path tree(Path root) throws Exception {
		Files.createDirectories(root.resolve("dir1/sub"));
		Files.writeString(root.resolve("one.txt"), "hello");
		Files.writeString(root.resolve("dir1/f1.txt"), "x");
		Files.writeString(root.resolve("dir1/sub/f2.txt"), "y");
		return root;
	}
}

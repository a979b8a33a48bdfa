package com.sshtools.unitty.schemes.shift;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;

/**
 * Starts the program once, opens file sessions on folders and answers its dialogs.
 */
class ShiftUi {

	static UniTTY app;

	/**
	 * Opens a window with a file session on each folder or URI, as the program's start does, and
	 * waits until each lists its folder.
	 */
	static UniTTYPanel open(Path... dirs) throws Exception {
		String[] uris = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++)
			uris[i] = dirs[i].toUri().toString();
		return open(uris);
	}

	static UniTTYPanel open(String... uris) throws Exception {
		if (app == null) {
			app = new UniTTY();
			app.start(new String[0]);
		}
		UniTTY.Window[] w = new UniTTY.Window[1];
		SwingUtilities.invokeAndWait(() -> w[0] = app.open(uris));
		UniTTYPanel panel = w[0].getApplicationPanel();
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

	/** Selects the named files of the listed folder only, once they are listed. */
	static void select(FileVirtualTerminal s, String... names) throws Exception {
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

	static void await(BooleanSupplier c) throws InterruptedException {
		for (long t = System.currentTimeMillis() + 20000; !c.getAsBoolean(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < t, "timed out");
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

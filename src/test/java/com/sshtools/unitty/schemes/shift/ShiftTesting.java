package com.sshtools.unitty.schemes.shift;

import static org.junit.jupiter.api.Assertions.fail;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.UniTTYPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Opens local folders in file browser sessions the way the program does: one application
 * started with its plug-ins, and its window's panel connecting "file" profiles.
 */
final class ShiftTesting {
	private static UniTTYPanel panel;

	static synchronized UniTTYPanel panel() throws Exception {
		if (panel == null) {
			UniTTY app = new UniTTY();
			app.start(new String[0]);
			SwingUtilities.invokeAndWait(() -> panel = app.open().getApplicationPanel());
		}
		return panel;
	}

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

	/** Waits until the listings the session has queued, and any they queue, are done. */
	static void settle(FileVirtualTerminal s) throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			s.runRefreshingTask(done::countDown);
			done.await();
		}
		onEdt(() -> null);
	}

	@SuppressWarnings("unchecked")
	static <C extends Component> C find(Container root, Class<C> type, Predicate<C> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((C) c))
				return (C) c;
			if (c instanceof Container) {
				C f = find((Container) c, type, test);
				if (f != null)
					return f;
			}
		}
		return null;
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

	/** Waits up to 10 seconds for the condition, checked on the event thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				fail("Timed out");
			Thread.sleep(50);
		}
	}
}

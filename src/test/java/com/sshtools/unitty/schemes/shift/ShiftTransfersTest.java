package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sshtools.unitty.UniTTYPanel;

/**
 * Transfers between two local folders opened from the program's start.
 */
class ShiftTransfersTest {

	@TempDir
	Path tmp;
	Path a, b;
	FileVirtualTerminal sa, sb;

	@BeforeEach
	void open() throws Exception {
		a = tree(tmp.resolve("a"));
		b = Files.createDirectories(tmp.resolve("b"));
		UniTTYPanel panel = ShiftUi.open(a, b);
		sa = session(panel, 0);
		sb = session(panel, 1);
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
}

/*
 * Tests of the file session's views and listing options over a temporary local folder. The folder
 * holds a subfolder, two files of different sizes and a dot-file. Preferences are reset to
 * defaults before and after every test. Most tests open a session with the statically imported
 * helpers and act through its actions or through events sent on the event thread. They wait for
 * the listing to reach the expected names and close the session at the end. A few build a single
 * component on its own: the address bar, its layout, the name renderer and the view chooser.
 */
package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DecoratedFileObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The views of a local folder and their listing options. */
class FileViewsTest {
	/**
	 * JUnit makes a fresh temporary directory for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/** The listing options as a user starts with them, also for the tests after these. */
	@BeforeEach
	@AfterEach
	void defaults() {
		PreferencesStore.putBoolean("shift.hiddenFiles", false);
		PreferencesStore.putBoolean("shift.foldersFirst", true);
		PreferencesStore.putBoolean("shift.caseSensitive", false);
		PreferencesStore.put(FileVirtualTerminal.PREF_DEFAULT_SORT_CRITERIA, "0,1,true,false");
		PreferencesStore.put("shift.defaultLocalDownloadDirectory", System.getProperty("user.home") + "/Downloads");
		PreferencesStore.putInt(FilePanel.PREF_FOLDER_SIDE_PANEL_SPLIT, 200);
		PreferencesStore.putInt(FilePanel.PREF_DETAILS_PANEL_SPLIT, 400);
		// The two tests about the shared file system manager turn this off for themselves; the
		// reset after each test turns it back on.
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, true);
	}

	@BeforeEach
	void folder() throws Exception {
		Files.createDirectories(dir.resolve("b-folder"));
		// The sizes are chosen so that a size sort puts c.txt (10 bytes) before a.txt (300 bytes).
		Files.write(dir.resolve("a.txt"), new byte[300]);
		Files.write(dir.resolve("c.txt"), new byte[10]);
		Files.write(dir.resolve(".hidden"), new byte[1]);
	}

	@Test
	void everyViewListsTheSameItems() throws Exception {
		FileVirtualTerminal s = open(dir);
		// With folders first and hidden files off, b-folder comes first and .hidden is left out.
		List<String> expected = List.of("b-folder", "a.txt", "c.txt");
		waitFor(() -> names(s).equals(expected));
		for (String label : List.of("Icons", "Names", "Tree", "Details")) {
			view(s, label);
			// The label check confirms the switch took effect before the listing is compared
			// again.
			waitFor(() -> names(s).equals(expected) && FileView.Type.toName(s.getViewType()).equals(label));
		}
		view(s, "Tree");
		// In the tree, a row count of 3 means only the three top-level items are shown, with
		// nothing expanded.
		waitFor(() -> names(s).equals(expected) && ((javax.swing.JTree) s.getView().getComponent()).getRowCount() == 3);
		// The empty area below the rows opens the context menu once, for the view shown.
		assertEquals(1, Arrays.stream(s.getScrollPane().getViewport().getMouseListeners())
				.filter(l -> l.getClass().getSimpleName().equals("ContextMouseListener")).count());
		close(s);
	}

	@Test
	void togglesSurviveViewSwitchAndReconnect() throws Exception {
		FileVirtualTerminal s = open(dir);
		// Hidden files are turned on in the default view, then checked again after switching to
		// Icons.
		perform(action(s, AbstractHiddenFilesToggleAction.class));
		waitFor(() -> names(s).contains(".hidden"));
		view(s, "Icons");
		waitFor(() -> names(s).size() == 4);
		perform(action(s, FileVirtualTerminal.FoldersFirstToggleAction.class));
		// With folders first off, the plain name order is .hidden, a.txt, b-folder, c.txt, so the
		// folder sits at index 2.
		waitFor(() -> names(s).indexOf("b-folder") == 2);
		close(s);
		FileVirtualTerminal again = open(dir);
		// A new session shows both changes, so each toggle was stored rather than kept in the
		// closed session.
		waitFor(() -> names(again).equals(List.of(".hidden", "a.txt", "b-folder", "c.txt")));
		close(again);
	}

	@Test
	void headerClickSortsAndTheOrderIsKept() throws Exception {
		FileVirtualTerminal s = open(dir);
		JTable table = (JTable) s.getView().getComponent();
		onEdt(() -> {
			// Column 1 is clicked 5 pixels inside its header cell.
			Rectangle r = table.getTableHeader().getHeaderRect(1);
			table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
					r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// Folders first still holds, so the folder leads and the files follow by size: c.txt (10)
		// before a.txt (300).
		List<String> bySize = List.of("b-folder", "c.txt", "a.txt");
		waitFor(() -> names(s).equals(bySize));
		close(s);
		FileVirtualTerminal again = open(dir);
		// The reopened session lists in the same order, so the chosen sort was saved.
		waitFor(() -> names(again).equals(bySize));
		close(again);
	}

	@Test
	void typingANameSelectsIt() throws Exception {
		FileVirtualTerminal s = open(dir);
		waitFor(() -> names(s).size() == 3);
		JComponent table = s.getView().getComponent();
		onEdt(() -> {
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'c'));
			return null;
		});
		// The selection is asserted right after the event is sent, with no wait.
		assertEquals("c.txt", s.getSelectedFile().getName().getBaseName());
		close(s);
	}

	@Test
	void sidebarAndDetailsFollowNavigationAndSelection() throws Exception {
		FileVirtualTerminal s = open(dir);
		perform(action(s, FileVirtualTerminal.DetailsAction.class));
		onEdt(() -> {
			s.getView().select(s.getModel().getFileAt(names(s).indexOf("a.txt")));
			return null;
		});
		// A label reading a.txt anywhere in the session shows that the details panel followed the
		// selection.
		waitFor(() -> find(s, JLabel.class, l -> "a.txt".equals(l.getText())) != null);
		onEdt(() -> {
			s.open(s.getModel().getFileAt(names(s).indexOf("b-folder")));
			return null;
		});
		FolderTree tree = find(s, FolderTree.class, t -> true);
		// Both the current folder and the folder tree's selected node must have moved to b-folder.
		waitFor(() -> {
			TreePath p = tree.getSelectionPath();
			return p != null && dir.resolve("b-folder").equals(current(s))
					&& ((AbstractFileTreeNode) p.getLastPathComponent()).file.getName().getBaseName().equals("b-folder");
		});
		close(s);
	}

	@Test
	void splitViewOpensTheDownloadFolderAndClosesIt() throws Exception {
		Path downloads = dir.resolve("downloads");
		PreferencesStore.put("shift.defaultLocalDownloadDirectory", downloads.toString());
		FileVirtualTerminal s = open(dir);
		// A connection file is set on the original only, so the null check below shows the split
		// does not take it over.
		s.setConnectionFile(dir.resolve("saved.xml").toFile());
		perform(action(s, FileVirtualTerminal.DetailsAction.class));
		int before = panel().getVirtualSessionCount();
		perform(action(s, FileVirtualTerminal.SplitViewAction.class));
		waitFor(() -> panel().getVirtualSessionCount() == before + 1);
		// The split session is appended, so it sits at the old count.
		FileVirtualTerminal split = (FileVirtualTerminal) panel().getVirtualSession(before);
		waitFor(() -> downloads.equals(current(split)));
		assertTrue(panel().isShared(split));
		assertNull(split.getConnectionFile());
		settle(split);
		// Opening the split leaves the stored divider positions at their defaults of 200 and 400.
		assertEquals(List.of(200, 400), List.of(PreferencesStore.getInt(FilePanel.PREF_FOLDER_SIDE_PANEL_SPLIT, 0),
				PreferencesStore.getInt(FilePanel.PREF_DETAILS_PANEL_SPLIT, 0)));
		// The same action closes the split again, bringing the count back.
		perform(action(s, FileVirtualTerminal.SplitViewAction.class));
		waitFor(() -> panel().getVirtualSessionCount() == before);
		close(s);
	}

	@Test
	void changesInAnotherTabShowAndOutsideChangesShowOnRefresh() throws Exception {
		// One file system manager for all sessions, as the options' check box leaves it unticked
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, false);
		FileVirtualTerminal s = open(dir), other = open(dir);
		onEdt(() -> {
			other.createFolder();
			return null;
		});
		// The other tab's new folder appears here without a refresh because both tabs use one
		// manager.
		waitFor(() -> names(s).contains("New Folder"));
		// This file is created outside the file system manager, so it only shows after the refresh
		// action.
		Files.createFile(dir.resolve("d.txt"));
		perform(action(s, RefreshAction.class));
		waitFor(() -> names(s).contains("d.txt"));
		close(other);
		close(s);
	}

	@Test
	void tabsOnTheSharedManagerCloseAfterTheOptionIsTicked() throws Exception {
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, false);
		FileVirtualTerminal s = open(dir), other = open(dir);
		// The option is ticked while both tabs are still open on the shared manager; both must
		// still close.
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, true);
		close(s);
		close(other);
		assertFalse(other.isConnected());
	}

	@Test
	void aBackHistoryFolderWhoseParentFailsShowsOnceInTheAddressBar() throws Exception {
		FileObject cwd = VFS.getManager().resolveFile(dir.toUri());
		FileObject below = new DecoratedFileObject(cwd.resolveFile("b-folder")) {
			int calls;

			@Override
			public FileObject getParent() throws FileSystemException {
				// Every call to the parent fails, and the 100th call fails the test, so a walk up
				// that never stops ends the test instead of hanging it.
				assertTrue(++calls < 100, "the walk up from the history folder does not stop");
				throw new FileSystemException("vfs.provider/get-parent.error");
			}
		};
		History history = new History();
		history.addBack(below);
		AddressPanel bar = new AddressPanel(history);
		bar.setDirectory(cwd);
		// The history folder may appear in the bar's paths only once.
		assertEquals(1, bar.getPaths().stream().filter(below::equals).count());
	}

	@Test
	void aRenderedPathReplacesTheTextOfTheCellBefore() throws Exception {
		FileVirtualTerminal s = open(dir);
		FileObject file = s.getModel().getFileAt(names(s).indexOf("a.txt"));
		// The label starts with another file's name, so the assertion shows the render replaces
		// it.
		JLabel label = new JLabel("c.txt");
		new FileNameRenderer(s.getTransport(), label, true).render(file);
		assertEquals(file.getName().getPath(), label.getText());
		close(s);
	}

	@Test
	void theViewChooserTellsTheViewPicked() {
		// Selecting a view does nothing here, so only the chooser's own record of the chosen view
		// is tested.
		AbstractViewAction chooser = new AbstractViewAction() {
			@Override
			protected void selectView(FileView.Type view) {
			}
		};
		chooser.createCheckBoxMenuItem(FileView.Type.icons);
		chooser.createCheckBoxMenuItem(FileView.Type.names);
		chooser.setView(FileView.Type.names);
		assertEquals(FileView.Type.names, chooser.getView());
	}

	@Test
	void theAddressBarLeavesOutEveryFolderAfterOneThatDoesNotFit() {
		JPanel bar = new JPanel(new AddressPanelLayout());
		int[] widths = { 40, 70, 20 };
		for (int i = 0; i < widths.length; i++) {
			JPanel button = new JPanel();
			button.setPreferredSize(new Dimension(widths[i], 10));
			bar.add(button, String.valueOf(i));
		}
		bar.setSize(100, 10);
		bar.doLayout();
		// In 100 pixels, 40 fits but 40 + 70 = 110 does not, so the second gets width 0, and so
		// does the third, even though its 20 would fit.
		assertEquals(List.of(40, 0, 0), Arrays.stream(bar.getComponents()).map(c -> c.getWidth()).toList());
	}
}

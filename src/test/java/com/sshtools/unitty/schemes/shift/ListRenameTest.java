package com.sshtools.unitty.schemes.shift;

import static com.sshtools.unitty.schemes.shift.ShiftUi.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Renaming in place in the icon and name views: the list's editor takes the keyboard and the typed name. */
class ListRenameTest {
	@TempDir
	Path dir;

	private FileVirtualTerminal startRename(String view) throws Exception {
		Files.write(dir.resolve("c.txt"), new byte[1]);
		FileVirtualTerminal s = open(dir);
		view(s, view);
		waitFor(() -> FileView.Type.toName(s.getViewType()).equals(view) && names(s).equals(List.of("c.txt")));
		JComponent list = s.getView().getComponent();
		onEdt(() -> {
			s.getView().select(s.getModel().getFileAt(0));
			// Windows other tests left open may hold the focus.
			SwingUtilities.getWindowAncestor(list).toFront();
			list.requestFocus();
			return null;
		});
		waitFor(list::isFocusOwner);
		perform(action(s, RenameAction.class));
		return s;
	}

	private <T extends JTextComponent> T editor(FileVirtualTerminal s, Class<T> type) throws Exception {
		JComponent list = s.getView().getComponent();
		waitFor(() -> find(list, type, t -> t.isFocusOwner()) != null);
		// A focus taken from the editor after it showed would end the edit.
		Thread.sleep(300);
		return onEdt(() -> find(list, type, t -> t.isFocusOwner()));
	}

	@Test
	void iconEditorKeepsTheFocusAndRenames() throws Exception {
		FileVirtualTerminal s = startRename("Icons");
		JTextArea area = editor(s, JTextArea.class);
		onEdt(() -> {
			area.setText("e.txt");
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		waitFor(() -> Files.exists(dir.resolve("e.txt")) && !Files.exists(dir.resolve("c.txt")) && names(s).equals(List.of("e.txt")));
		close(s);
	}

	@Test
	void nameEditorRenamesOnEnter() throws Exception {
		FileVirtualTerminal s = startRename("Names");
		JTextField field = editor(s, JTextField.class);
		onEdt(() -> {
			field.setText("e.txt");
			field.postActionEvent();
			return null;
		});
		waitFor(() -> Files.exists(dir.resolve("e.txt")) && !Files.exists(dir.resolve("c.txt")) && names(s).equals(List.of("e.txt")));
		close(s);
	}
}

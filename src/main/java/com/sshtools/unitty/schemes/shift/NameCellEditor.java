/*
 * Table cell editor for renaming a file: it shows the base name in a text field. When editing
 * stops, the typed text is resolved to a new FileObject next to the original. Listeners notified
 * during the stop can read the original and new files through getFile and getNewFile, and both are
 * cleared afterwards. Escape cancels the edit.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.XTextField;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class NameCellEditor extends DefaultCellEditor {

	final static Log log = LogFactory.getLog(NameCellEditor.class);

	private FileObject file;
	private FileObject newFile;
	private JTextField textField;

	public NameCellEditor() {
		this(new XTextField(""));
	}

	public NameCellEditor(JTextField textField) {
		super(textField);
		this.textField = textField;
		textField.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					cancelCellEditing();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		});
		// Since DefaultCellEditor requires this many clicks, mouse clicks in practice never start
		// editing. Non-mouse events or programmatic calls do.
		setClickCountToStart(99);

	}

	public JTextField getTextField() {
		return textField;
	}

	public FileObject getFile() {
		return file;
	}

	public FileObject getNewFile() {
		return newFile;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The edited value must be a FileObject. The field shows only its base name.
		file = (FileObject) value;
		return super.getTableCellEditorComponent(table, file.getName().getBaseName(), isSelected, row, column);
	}

	@Override
	public boolean stopCellEditing() {
		// If getTableCellEditorComponent never set a file, there is nothing to resolve.
		if (file == null)
			return true;

		try {
			String text = textField.getText();
			if (file.getType().equals(FileType.FOLDER)) {
				// Folders are resolved with a trailing "/".
				text += "/";
			}
			// A root file has no parent, so the name is resolved against its file system instead.
			if (file.getParent() == null) {
				newFile = file.getFileSystem().resolveFile(text);
			} else
				newFile = file.getParent().resolveFile(text);
		} catch (FileSystemException e) {
			// On failure newFile stays null while listeners are notified, and editing still stops.
			log.error("Failed to resolve new file.");
		}
		// Listeners read the new file while editing stops, so it is only cleared afterwards
		boolean ok = super.stopCellEditing();
		newFile = null;
		file = null;
		return ok;
	}
}

/*
 * Compact file list of 200 px wide cells in wrapping rows. Each cell shows a 16-pixel icon and the
 * HTML-escaped base name. Names are renamed in place through a borderless XTextField that Escape
 * dismisses, and the field carries the "terminateEditOnFocusLost" client property.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.XTextField;
import com.sshtools.ui.swing.list.DefaultListCellEditor;
import com.sshtools.ui.swing.list.JListMutable;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;

public class NamesView extends AbstractFileListView {

	final static Log LOG = LogFactory.getLog(IconsView.class);

	class NameListCellEditor extends DefaultListCellEditor {
		private static final long serialVersionUID = 1L;

		public NameListCellEditor() {
			super(new XTextField());
			XTextField xt = (XTextField) getComponent();
			xt.setOpaque(false);
			xt.setBorder(null);
			// Escape is bound at WHEN_ANCESTOR_OF_FOCUSED_COMPONENT to a "cancel" action that
			// calls removeEditor on the enclosing view's list. This drops the editor without
			// stopping the edit, so the typed text is not passed on.
			xt.getActionMap().put("cancel", new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent e) {
					listing.removeEditor();
				}
			});
			xt.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
			xt.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		}

		@Override
		public Component getListCellEditorComponent(JList<?> list, Object value, boolean isSelected, int index) {
			FileObject file = (FileObject) value;
			// Whatever the superclass puts in the field, the next line sets the text to just the
			// base name.
			super.getListCellEditorComponent(list, file, isSelected, index);
			((XTextField) getComponent()).setText(file.getName().getBaseName());
			return getComponent();
		}
	}

	class NameListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			FileObject file = (FileObject) value;
			super.getListCellRendererComponent(list, file, index, isSelected, cellHasFocus);
			// The <html> wrapper makes Swing render markup, so the name is escaped to show "<" and
			// "&" as typed.
			setText("<html>" + IconsView.escapeHtml(file.getName().getBaseName()) + "</html>");
			setToolTipText(file.getName().getPath());
			setIcon(ShiFTPlugin.getIconForFile(file, 16, getTransport(), new Runnable() {
				@Override
				public void run() {
					// The whole list is repainted, as the index of this render call may no longer
					// be this file's cell when the icon arrives.
					list.repaint();
				}
			}));
			return this;
		}
	}

	public NamesView() {
		super(FileView.Type.names);
	}

	@Override
	protected void configureList(JListMutable<FileObject> listing) {
		listing.setCellRenderer(new NameListCellRenderer());
		listing.setListCellEditor(new NameListCellEditor());
		listing.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// Only the width is fixed. Row height comes from the renderer, and a visible row count of
		// 0 with horizontal wrap fills the width.
		listing.setFixedCellWidth(200);
		listing.setVisibleRowCount(0);
	}

}

/*
 * Stand-in for the maker's Swing widget library: a list whose cells can be edited in place. An
 * edit starts from editCellAt (F2 once addDefaultActions is called, or a double click on a
 * selected cell unless shouldIgnore says otherwise) when the editor and the MutableListModel
 * allow it; the editor's component takes the place of the cell, which is not painted beneath it.
 * When the editor stops, the value goes to setValueAt and the editor is removed; Escape or
 * cancelling removes it without a value.
 */
package com.sshtools.ui.swing.list;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class JListMutable<E> extends JList<E> implements CellEditorListener {
	private static final long serialVersionUID = 1L;
	private ListCellEditor editor;
	private Component editorComp;
	private int editingIndex = -1;
	private final JPanel editingCell = new JPanel(null);

	public JListMutable(ListModel<E> model) {
		super(model);
		setLayout(null);
		editingCell.setOpaque(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				if (index != -1 && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !shouldIgnore(e)
						&& getCellBounds(index, index).contains(e.getPoint()))
					editCellAt(index, e);
			}
		});
	}

	@Override
	public ListCellRenderer<? super E> getCellRenderer() {
		ListCellRenderer<? super E> renderer = super.getCellRenderer();
		if (renderer == null || editorComp == null)
			return renderer;
		return (list, value, index, selected, focus) -> {
			Component c = renderer.getListCellRendererComponent(list, value, index, selected, focus);
			if (index != editingIndex)
				return c;
			editingCell.setPreferredSize(c.getPreferredSize());
			return editingCell;
		};
	}

	/** Mouse events for which no edit starts. */
	protected boolean shouldIgnore(MouseEvent e) {
		return false;
	}

	public ListCellEditor getListCellEditor() {
		return editor;
	}

	public void setListCellEditor(ListCellEditor editor) {
		removeEditor();
		this.editor = editor;
	}

	private boolean isEditing() {
		return editorComp != null;
	}

	/** Binds F2 to edit the lead selected cell and Escape to drop a running edit. */
	public void addDefaultActions() {
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startEditing");
		getActionMap().put("startEditing", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				editCellAt(getLeadSelectionIndex(), e);
			}
		});
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		getActionMap().put("cancelEditing", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (editor != null && isEditing())
					editor.cancelCellEditing();
			}
		});
	}

	public boolean editCellAt(int index, EventObject e) {
		if (isEditing() && !editor.stopCellEditing())
			return false;
		if (index < 0 || index >= getModel().getSize() || editor == null || !editor.isCellEditable(e))
			return false;
		if (getModel() instanceof MutableListModel && !((MutableListModel<?>) getModel()).isCellEditable(index))
			return false;
		editorComp = editor.getListCellEditorComponent(this, getModel().getElementAt(index), isSelectedIndex(index), index);
		editor.addCellEditorListener(this);
		Rectangle bounds = getCellBounds(index, index);
		editorComp.setBounds(bounds);
		add(editorComp);
		editorComp.validate();
		editingIndex = index;
		if (editor.shouldSelectCell(e))
			setSelectedIndex(index);
		ensureIndexIsVisible(index);
		// A compound editor puts the focus where it wants it; taking it here would take it away.
		if (!(editorComp instanceof Container) || ((Container) editorComp).getComponentCount() == 0)
			editorComp.requestFocusInWindow();
		repaint(bounds);
		return true;
	}

	public void removeEditor() {
		if (editor != null)
			editor.removeCellEditorListener(this);
		if (editorComp != null) {
			Rectangle bounds = getCellBounds(editingIndex, editingIndex);
			remove(editorComp);
			editorComp = null;
			editingIndex = -1;
			if (bounds != null)
				repaint(bounds);
			requestFocusInWindow();
		}
	}

	public void setValueAt(Object value, int index) {
		if (getModel() instanceof MutableListModel)
			((MutableListModel<?>) getModel()).setValueAt(value, index);
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		if (editor != null && editingIndex != -1) {
			int index = editingIndex;
			Object value = editor.getCellEditorValue();
			removeEditor();
			setValueAt(value, index);
		}
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}
}

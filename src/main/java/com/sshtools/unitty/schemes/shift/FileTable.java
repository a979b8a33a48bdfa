/*
 * JTable subclass that shows a directory listing. Clicking a column header makes the model resort.
 * Typing a name prefix selects the first matching row, and column 0 holds an inline name editor.
 * The table stays hidden until `init` installs the model, the renderers, the per-attribute column
 * renderers, drag and drop, and a row height that matches the icon size. Attribute column
 * renderers are created by reflection from classes the transport supplies.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.ListSearch;
import com.sshtools.ui.swing.ListSearchListener;
import com.sshtools.ui.swing.SortableTableHeader;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileTable extends JTable implements ListSearchListener,
		DragAcceptor {
	
	final static Log log = LogFactory.getLog(FileTable.class);

	static final long serialVersionUID = 1L;

	// Private instance variables
	private NameCellEditor nameEditor;
	private SortableTableHeader sortableTableHeader = new SortableTableHeader(
			this);

	public FileTable() {
		// The listener casts only when the current model implements `DirectoryListingTableModel`,
		// so a header change before `init`, against the default model, does nothing.
		sortableTableHeader.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(getModel() instanceof DirectoryListingTableModel)
					((DirectoryListingTableModel) getModel()).resort();
			}
		});
		setTableHeader(sortableTableHeader);
		// The table is shown by `init`, so no empty default-model table appears before the model
		// is installed.
		setVisible(false);
		// With auto-resize off, columns keep their widths and the table scrolls horizontally,
		// which matches the false returned by `getScrollableTracksViewportWidth`.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Set look
		setShowGrid(false);
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setIntercellSpacing(new Dimension(0, 0));
		setColumnSelectionAllowed(false);

		// Support auto search
		new ListSearch(this, this);

		// Create the editor
		nameEditor = new NameCellEditor();
		nameEditor
				.getTextField()
				.setBorder(
						BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}

	public void setCellEditor(TableCellEditor anEditor) {
		super.setCellEditor(anEditor);
		// Focus goes to the name text field as soon as the editor is installed, so typing goes
		// straight into the rename.
		if (anEditor instanceof NameCellEditor) {
			((NameCellEditor) anEditor).getTextField().requestFocus();
		}
	}

	public NameCellEditor getFileNameEditor() {
		return nameEditor;
	}

	public boolean getScrollableTracksViewportHeight() {
		Component parent = getParent();
		if (parent instanceof JViewport) {
			// The table stretches to fill a viewport taller than its rows, so the empty area below
			// the rows still belongs to the table; a taller table scrolls instead.
			return parent.getHeight() > getPreferredSize().height;
		}
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public void init(FileTransferTransport transport,
			TransferHandler transferHandler, DetailedTableModel model) {

		// Set the model
		setModel(model);

		// Set any initial sorting
		sortableTableHeader.setCriteria(model.getSortCriteria());

		// Set the renderers and editors
		if (getColumnModel().getColumnCount() > 0) {
			getColumnModel().getColumn(0)
					.setCellRenderer(new FileNameTableCellRenderer(transport));

			// Set the name editor
			getColumnModel().getColumn(0).setCellEditor(nameEditor);

			// Attribute i is shown in column i + 1 because column 0 holds the name; a null
			// renderer class leaves that column's default renderer.
			for (int i = 0; i < transport.getAttributeCount(); i++) {
				Class<? extends TableCellRenderer> clazz = transport
						.getAttributeRendererClass(i);
				if (clazz != null) {
					addRenderer(i, clazz);
				}
			}
		}
		// Set drag and drop
		setDragEnabled(true);
		setDropMode(DropMode.ON_OR_INSERT_ROWS);
		setTransferHandler(transferHandler);

		// Make visible
		setVisible(true);
		
		// Gives 20 pixels for 16-pixel icons and 28 for 24-pixel icons, from the same preference
		// `FileNameRenderer` reads, leaving 4 pixels of space.
		setRowHeight(PreferencesStore.getBoolean("apps.toolBar.smallIcons", false) ? 20 : 28);
	}

	public void searchCancelled() {
	}

	public void searchComplete(String searchText) {
	}

	/**
	 * Called as the typed search text changes; an empty string only clears the selection.
	 */
	public void searchUpdated(String searchText) {

		DirectoryListingTableModel model = (DirectoryListingTableModel) getModel();

		// Clear any current selection
		clearSelection();

		// Search for the first row that starts with the search text
		if (!searchText.equals("")) {
			for (int i = 0; i < model.getRowCount(); i++) {
				// The match is a case-sensitive prefix of the base name, and the first match wins.
				// For example, with rows "a.txt" and "readme", "re" selects row 1.
				if (model.getFileAt(i).getName().getBaseName().startsWith(searchText)) {
					getSelectionModel().addSelectionInterval(i, i);
					scrollRectToVisible(getCellRect(i, 0, true));
					return;
				}
			}
		}
	}

	private void addRenderer(int i, Class<? extends TableCellRenderer> clazz) {
		try {
			// The renderer class needs a public no-argument constructor. If creation fails, the
			// error is logged and the column keeps its current renderer.
			TableCellRenderer renderer = clazz.getConstructor().newInstance();
			getColumnModel().getColumn(i + 1).setCellRenderer(renderer);
		} catch (Exception e) {
			log.error("Failed to render table cell.", e);
		}
	}

}

/*
 * Shows a directory's files as a keyboard-driven Swing list in which items wrap across visual
 * rows. The constructor builds the list with an in-place rename editor and an anchor-tracking
 * selection listener, then installs key and mouse bindings. `init` must run before use: it
 * attaches the transport, the file model, drag-and-drop and the transfer handler. Arrow, Home and
 * End keys compute moves from the number of cells per visual row. `firstSelectionIndex` is the
 * shared anchor that decides whether a shift-move grows or shrinks the range. Double-click and
 * Enter tell registered action listeners with the command "selected".
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.ui.swing.list.JListMutable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public abstract class AbstractFileListView implements FileView {

	static final Log LOG = LogFactory.getLog(AbstractFileListView.class);

	protected JListMutable<FileObject> listing;
	/**
	 * Anchor for shift-extended moves; -1 until a single item is selected or the cursor is moved
	 * without extending.
	 */
	private int firstSelectionIndex = -1;
	private EventListenerList listeners = new EventListenerList();
	/**
	 * Holds the files by row index; the same instance is handed back from `init` as the table
	 * model.
	 */
	private IconsModel model = new IconsModel();
	private FileTransferTransport transport;
	private Type type;

	public AbstractFileListView(Type type) {
		// Renaming is finished here: the edited text is resolved against the parent of the lowest
		// selected file, so a plain name stays in the same folder. If nothing is selected, the
		// resulting exception lands in the catch and shows the rename error dialog.
		this.listing = new JListMutable<FileObject>(model) {
			@Override
			public void editingStopped(ChangeEvent e) {
				super.editingStopped(e);
				try {

					FileObject oldFile = getSelectedFile();
					FileObject newFile = oldFile.getParent().resolveFile(
							(String) getListCellEditor().getCellEditorValue());

					// A name left unchanged ends the edit without touching the file system.
					if (oldFile.equals(newFile)) {
						return;
					}

					// An existing target is refused rather than overwritten, and reported through
					// the same error dialog.
					if (newFile.exists()) {
						throw new FileSystemException(
								"vfs.provider/rename-dest-exists.error", newFile);
					}

					oldFile.moveTo(newFile);

					// Cleared first because `select` only adds to the selection, which would
					// otherwise still hold the old row.
					clearSelection();
					select(newFile);
				} catch (Exception ex) {
					OptionDialog.error(listing, "Error", "Failed to rename!",
							ex);
				}
			}

			@Override
			public void setValueAt(Object value, int index) {
				super.setValueAt(value, index);

			}

			@Override
			protected boolean shouldIgnore(MouseEvent e) {
				return true;
			}
		};

		// The anchor is taken only when exactly one item is selected, so while shift-moves grow a
		// range the anchor stays where the range began.
		listing.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				if (listing.getSelectedValuesList().size() == 1) {
					firstSelectionIndex = listing.getSelectedIndex();
				}
			}
		});
		listing.setFocusable(true);
		this.type = type;
		// Runs from the constructor, so a subclass's `configureList` executes before that
		// subclass's own field initializers have run.
		addKeyboardShortcuts();
	}

	@Override
	public void addActionListener(ActionListener actionListener) {
		listeners.add(ActionListener.class, actionListener);

	}

	@Override
	public void addListSelectionListener(
			ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().addListSelectionListener(
				listSelectionListener);
	}

	@Override
	public void clearSelection() {
		listing.getSelectionModel().clearSelection();
	}

	@Override
	public FileObject fileToAtRow(Point point) {
		// `locationToIndex` returns the nearest cell even for points in empty space, so the bounds
		// check makes such points yield null.
		if (isSelectionInBounds(point)) {
			int idx = listing.locationToIndex(point);
			if (idx != -1) {
				return model.getFileAt(idx);
			}
		}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return listing;
	}

	@Override
	public FileObject getSelectedFile() {
		// With several items selected, the file at the lowest selected index is returned.
		int row = listing.getSelectionModel().getMinSelectionIndex();
		if (row != -1) {
			return model.getFileAt(row);
		}
		return null;
	}

	@Override
	public FileObject[] getSelectedFiles() {
		List<FileObject> files = new ArrayList<FileObject>();
		// Walks every model row, so the array is in list order, not in the order items were
		// picked.
		for (int i = 0; i < model.getRowCount(); i++) {
			if (listing.getSelectionModel().isSelectedIndex(i)) {
				files.add(model.getFileAt(i));
			}
		}
		return files.toArray(new FileObject[0]);
	}

	@Override
	public int getSelectedRow() {
		return listing.getSelectionModel().getMinSelectionIndex();
	}

	@Override
	public int getSelectionCount() {
		// Builds the full selection array just to count it.
		return getSelectedFiles().length;
	}

	public FileTransferTransport getTransport() {
		return transport;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public DirectoryListingTableModel init(FileTransferTransport transport,
			TransferHandler transferHandler) {
		// The transport is stored and given to the model before the model is set on the list;
		// drops are accepted both on items and between them.
		this.transport = transport;
		model.init(transport);
		listing.setModel(model);
		listing.setDragEnabled(true);
		listing.setDropMode(DropMode.ON_OR_INSERT);
		listing.setTransferHandler(transferHandler);
		return model;
	}

	@Override
	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(ActionListener.class, actionListener);

	}

	@Override
	public void removeListSelectionListener(
			ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().removeListSelectionListener(
				listSelectionListener);

	}

	@Override
	public void renameSelected() {
		// `getSelectedIndex` is the lowest selected index; the edit it starts is completed in
		// `editingStopped` above.
		listing.editCellAt(listing.getSelectedIndex(), new ActionEvent(this,
				ActionEvent.ACTION_PERFORMED, "rename"));
	}

	@Override
	public void restorePreferences(String tablePrefName) {
	}

	@Override
	public void savePreferences(String tablePrefName) {
	}

	@Override
	public void select(FileObject file) {
		// Adds to any current selection and scrolls the file into view; a file not in the model is
		// ignored.
		int idx = model.indexOf(file);
		if (idx != -1) {
			listing.getSelectionModel().addSelectionInterval(idx, idx);
			listing.ensureIndexIsVisible(idx);
		}
	}

	@Override
	public void selectRow(int row) {
		// Adds the row to the selection without scrolling or checking the index against the model
		// size.
		listing.getSelectionModel().addSelectionInterval(row, row);
	}

	protected void addKeyboardShortcuts() {

		// Replaces the list's action map, so the action names bound below resolve to the actions
		// put into this new map.
		ActionMap map = new ActionMap();
		listing.setActionMap(map);

		// Bindings use the focused-component input map, so these keys act only while the list
		// itself has focus.
		int condition = JComponent.WHEN_FOCUSED;

		/*
		 * Key selection
		 */
		// Home
		listing.getInputMap(condition)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false), "Home");
		listing.getActionMap().put("Home", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				home(false);
			}
		});

		// End
		listing.getInputMap(condition)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false), "End");
		listing.getActionMap().put("End", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				end(false);
			}
		});

		// Select all
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK,
						false), "SelectAll");
		listing.getActionMap().put("SelectAll", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Sel: "
						+ listing.getSelectedIndices().length + " of "
						+ listing.getModel().getSize());
				// Toggles: if every item is already selected the selection is cleared, otherwise
				// all items from 0 to size-1 are selected. An empty list has size 0, so it takes
				// the clear branch.
				if (listing.getSelectedIndices().length >= listing.getModel()
						.getSize()) {
					listing.getSelectionModel().clearSelection();
				} else {
					listing.getSelectionModel().setSelectionInterval(0,
							listing.getModel().getSize() - 1);
				}
			}
		});

		// Cursor up
		listing.getInputMap(condition)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "Up");
		listing.getActionMap().put("Up", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				up(false);
			}
		});
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK,
						false), "UpSelect");
		listing.getActionMap().put("UpSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				up(true);
			}
		});

		// Cursor down
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "Down");
		listing.getActionMap().put("Down", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				down(false);
			}
		});
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK,
						false), "DownSelect");
		listing.getActionMap().put("DownSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				down(true);
			}
		});

		// Cursor left
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "Left");
		listing.getActionMap().put("Left", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				left(false);
			}
		});
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK,
						false), "LeftSelect");
		listing.getActionMap().put("LeftSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				left(true);
			}
		});

		// Cursor right
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "Right");
		listing.getActionMap().put("Right", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				right(false);
			}
		});
		listing.getInputMap(condition)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
						InputEvent.SHIFT_MASK, false), "RightSelect");
		listing.getActionMap().put("RightSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				right(true);
			}
		});

		// The subclass hook runs after the cursor bindings and before the mouse listener and Enter
		// binding are added.
		configureList(listing);

		/*
		 * Mouse bindings on the list
		 */
		listing.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				doMouseClicked(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A press outside every cell clears the selection and consumes the event.
				checkSelectionInBounds(e);
			}
		});

		/*
		 * Pressing on return on the list
		 */
		listing.getInputMap(condition).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "Enter");
		listing.getActionMap().put("Enter", new AppAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only folders fire "selected"; Enter on a plain file does nothing. The event
				// source here is this action object, not the view.
				FileObject file = getSelectedFile();
				try {
					if (file != null) {
						if (file.getType().equals(FileType.FOLDER)) {
							fireActionPerformed(new ActionEvent(this,
									ActionEvent.ACTION_PERFORMED, "selected"));
						}
					}
				} catch (FileSystemException fse) {
					OptionDialog.error(listing, "Error", "Failed to open!", fse);
				}
			}
		});

		// Called last, after all custom bindings are in place.
		listing.addDefaultActions();

	}

	/**
	 * True only when the point lies inside the bounds of the cell it maps to; for example, a click
	 * in the blank area below the last item maps to the last row but is outside its bounds, so the
	 * result is false.
	 */
	protected boolean isSelectionInBounds(Point point) {
		int row = listing.locationToIndex(point);
		if (row != -1) {
			Rectangle bounds = listing.getCellBounds(row, row);
			if (!bounds.contains(point)) {
				return false;
			}
			return true;
		}
		return false;
	}

	protected void checkSelectionInBounds(MouseEvent e) {
		if (!isSelectionInBounds(e.getPoint())) {
			listing.getSelectionModel().clearSelection();
			e.consume();
		}
	}

	protected abstract void configureList(JListMutable<FileObject> list);

	/**
	 * A double-click fires "selected" for any item type and skips the bounds check; other clicks
	 * re-check the bounds and may clear the selection.
	 */
	protected void doMouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			fireActionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "selected"));
		} else {
			checkSelectionInBounds(e);
		}
	}

	/**
	 * Moves one visual row down, `cells` items at a time. Without `add`, index 3 with 5 cells per
	 * row goes to 8, or stays where it is if 8 is past the end, and the anchor follows. With
	 * `add`, a range at or below the anchor grows by `cells` from its bottom; otherwise the range
	 * above the anchor shrinks from its top. For example, anchor 7 with selection 2..7 removes
	 * 2..6.
	 */
	protected void down(boolean add) {
		int selIndex = listing.getSelectedIndex();
		int cells = calcCells();

		if (add) {
			if (firstSelectionIndex <= listing.getMinSelectionIndex()) {
				if (listing.getMaxSelectionIndex() < (listing.getModel()
						.getSize() - cells)) {
					listing.getSelectionModel().addSelectionInterval(
							listing.getMaxSelectionIndex(),
							listing.getMaxSelectionIndex() + cells);
				}
			} else {
				listing.removeSelectionInterval(listing.getMinSelectionIndex(),
						listing.getMinSelectionIndex() + cells - 1);
			}
			checkForEmptySelection();
		} else {
			selIndex += cells;
			if (selIndex < listing.getModel().getSize()) {
				listing.setSelectedIndex(selIndex);
			}
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Jumps to the last cell of the current row. With 4 cells per row, index 5 gives (5/4+1)*4-1 =
	 * 7, capped at size-1, so it gives 6 when there are 7 items. With `add` set it only scrolls.
	 */
	protected void end(boolean add) {
		if (!add) {
			int cells = calcCells();
			// Last cell of the current row, limited to the last item
			listing.setSelectedIndex(Math.min(
					((listing.getSelectedIndex() / cells) + 1) * cells - 1,
					listing.getModel().getSize() - 1));
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	protected void fireActionPerformed(ActionEvent evt) {
		EventListener[] actionListeners = listeners
				.getListeners(ActionListener.class);
		// Iterates backwards, so the listener added last is notified first.
		for (int i = actionListeners.length - 1; i >= 0; i--) {
			((ActionListener) actionListeners[i]).actionPerformed(evt);

		}
	}

	/**
	 * Jumps to the first cell of the current row: with 4 cells per row, index 6 becomes (6/4)*4 =
	 * 4. With `add` set it only scrolls.
	 */
	protected void home(boolean add) {
		if (!add) {
			int cells = calcCells();
			listing.setSelectedIndex((listing.getSelectedIndex() / cells)
					* cells);
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Without `add`, moves one item back and wraps from index 0 to the last item. With `add`, a
	 * range ending at or before the anchor gains one item at its start if one exists; otherwise
	 * the range past the anchor drops its last item.
	 */
	protected void left(boolean add) {
		if (add) {
			if (firstSelectionIndex >= listing.getMaxSelectionIndex()) {
				if (listing.getMinSelectionIndex() > 0) {
					listing.getSelectionModel().addSelectionInterval(
							listing.getMinSelectionIndex() - 1,
							listing.getMinSelectionIndex() - 1);
				}
			} else {
				listing.removeSelectionInterval(listing.getMaxSelectionIndex(),
						listing.getMaxSelectionIndex());
			}
		} else {
			if (listing.getSelectedIndex() == 0) {
				listing.setSelectedIndex(listing.getModel().getSize() - 1);
			} else {
				listing.setSelectedIndex(listing.getSelectedIndex() - 1);
			}
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Mirrors `left`: it wraps from the last item to 0, and a shift-move grows a range at or after
	 * the anchor at its end, or drops the first item of a range before the anchor.
	 */
	protected void right(boolean add) {
		if (add) {
			if (firstSelectionIndex <= listing.getMinSelectionIndex()) {
				if (listing.getMaxSelectionIndex() < (listing.getModel()
						.getSize() - 1)) {
					listing.getSelectionModel().addSelectionInterval(
							listing.getMaxSelectionIndex() + 1,
							listing.getMaxSelectionIndex() + 1);
				}
			} else {
				listing.removeSelectionInterval(listing.getMinSelectionIndex(),
						listing.getMinSelectionIndex());
			}
		} else {
			if (listing.getSelectedIndex() == (listing.getModel().getSize() - 1)) {
				listing.setSelectedIndex(0);
			} else {
				listing.setSelectedIndex(listing.getSelectedIndex() + 1);
			}
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Mirrors `down`. Moving up by `cells` stays put if it would go below 0. A shift-move extends
	 * a range at or above the anchor upward when at least `cells` items lie above it; otherwise it
	 * removes `cells` items from the bottom of the range below the anchor.
	 */
	protected void up(boolean add) {

		int selIndex = listing.getSelectedIndex();
		int cells = calcCells();

		if (add) {
			if (firstSelectionIndex >= listing.getMaxSelectionIndex()) {
				if (listing.getMinSelectionIndex() >= cells) {
					listing.getSelectionModel().addSelectionInterval(
							listing.getMinSelectionIndex() - cells,
							listing.getMinSelectionIndex());
				}
			} else {
				listing.removeSelectionInterval(listing.getMaxSelectionIndex()
						- cells + 1, listing.getMaxSelectionIndex());
			}
			checkForEmptySelection();
		} else {
			selIndex -= cells;
			if (selIndex >= 0) {
				listing.setSelectedIndex(selIndex);
			}
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Items per visual row is the list width divided by the selected cell's width; for example, a
	 * width of 600 and a cell of 150 gives 4. It falls back to 1 when there is no cell bounds,
	 * such as when nothing is selected.
	 */
	private int calcCells() {
		int selIndex = listing.getSelectedIndex();
		Rectangle cellBounds = listing.getCellBounds(selIndex, selIndex);
		return (cellBounds == null) ? 1
				: (listing.getSize().width / cellBounds.width);
	}

	/**
	 * A shrinking shift-move can remove every item; the anchor is then reselected so a selection
	 * always remains.
	 */
	private void checkForEmptySelection() {
		if (listing.getSelectedValuesList().isEmpty()) {
			listing.addSelectionInterval(firstSelectionIndex,
					firstSelectionIndex);
		}
	}

	private void scrollToSelection() {
		// The bounds span the whole selection from its minimum to its maximum index; they are null
		// when nothing is selected, in which case no scrolling happens.
		Rectangle cellBounds = listing.getCellBounds(listing.getSelectionModel().getMinSelectionIndex(), listing.getSelectionModel().getMaxSelectionIndex());
		if (cellBounds != null) {
			listing.scrollRectToVisible(cellBounds);
		}
	}

}

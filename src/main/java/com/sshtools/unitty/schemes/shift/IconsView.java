/*
 * Shows a list of FileObjects as a wrapping grid of 128x128 cells, each with a 48-pixel file icon
 * above its name, and lets a cell's name be edited in place. IconPanel holds the icon label that
 * both the renderer and the editor build on. IconRenderer adds a name label wrapped into centred
 * HTML lines, and IconEditor adds a word-wrapping text area. IconListCellEditor wraps one
 * IconEditor: Enter stops editing, Escape or focus loss cancels it, and the typed text becomes the
 * edited value. Each icon lookup is given a callback that repaints the whole list.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.ui.swing.FontUtil;
import com.sshtools.ui.swing.list.JListMutable;
import com.sshtools.ui.swing.list.ListCellEditor;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;

public class IconsView extends AbstractFileListView {

	final static Log LOG = LogFactory.getLog(IconsView.class);

	/**
	 * Point size passed to deriveFont for the name text in both the renderer and the editor.
	 */
	private static final float FONT_SIZE = 13f;

	/**
	 * Escapes characters that Swing's HTML rendering would interpret as markup.
	 */
	static String escapeHtml(String text) {
		// The "&" must be replaced first, or the "&" produced by "&lt;" would be escaped again.
		// For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Editing panel with the icon row and then a text area prefilled with the file's base name.
	 * Subclasses decide what Enter (accept) and Escape or focus loss (cancel) do.
	 */
	abstract class IconEditor extends IconPanel {

		private JTextArea editor;

		public IconEditor() {
			// One column fixed at 128 px and centred. The first row is 68 px with content at the
			// bottom, for the icon that IconPanel adds first with "wrap". The second row grows to
			// hold the text area.
			super(new MigLayout("ins 0, gap 0, hidemode 1", "[align center,128!]", "[68!,bottom][grow]"));
			editor = new JTextArea() {
				private static final long serialVersionUID = 1L;

				@Override
				public void addNotify() {
					// Focus is requested once the area joins a displayed hierarchy, so typing goes
					// straight into it when editing starts.
					super.addNotify();
					requestFocusInWindow();
				}

				@Override
				public Dimension getMaximumSize() {
					// Width is capped at the 128 px cell, so lines wrap inside the cell instead of
					// widening it.
					return new Dimension(128, super.getMaximumSize().height);
				}
			};

			editor.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Clicking anywhere else discards the typed name rather than applying it.
					cancel();
				}
			});

			editor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						cancel();
					} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						// Enter is consumed so the area does not insert a newline before accept
						// runs.
						e.consume();
						accept();
					}
				}
			});
			Font font = FontUtil.getUIManagerListFontOrDefault("List.font");
			editor.setFont(font.deriveFont(FONT_SIZE));
			editor.setOpaque(true);
			editor.setLineWrap(true);
			editor.setWrapStyleWord(true);
			add(editor, "wrap");

		}

		abstract void accept();

		abstract void cancel();

		@Override
		void configureForRenderer(JList<? extends FileObject> list, FileObject file, boolean isSelected) {
			super.configureForRenderer(list, file, isSelected);
			// The editor always uses the selection colours, whatever isSelected says.
			setBackground(UIManager.getColor("List.selectionBackground"));
			setForeground(UIManager.getColor("List.selectionForeground"));

			String baseName = file.getName().getBaseName();
			editor.setText(baseName);
			// Select the name without its extension, if there is one
			int idx = baseName.lastIndexOf(".");
			// For "report.tar.gz" idx is 10, so "report.tar" is selected and ".gz" is left out.
			// "README" has no dot, so everything is selected. ".bashrc" gives idx 0, so the
			// selection is empty.
			if (idx != -1) {
				editor.select(0, idx);
			} else {
				editor.selectAll();
			}

		}
	}

	/**
	 * A single IconEditor panel is created here and reused for every edit.
	 */
	class IconListCellEditor extends AbstractCellEditor implements ListCellEditor {

		private IconEditor editor;

		public IconListCellEditor() {
			editor = new IconEditor() {
				@Override
				void accept() {
					stopCellEditing();
				}

				@Override
				void cancel() {
					cancelCellEditing();
				}
			};
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public Object getCellEditorValue() {
			// The list receives the raw typed text, not a resolved file.
			return editor.editor.getText();
		}

		@Override
		public Component getListCellEditorComponent(JList<?> list, Object value, boolean isSelected, int index) {
			FileObject file = (FileObject) value;
			// The value must be a FileObject, or the cast throws ClassCastException. The unchecked
			// cast assumes the list holds FileObjects.
			editor.configureForRenderer((JList<? extends FileObject>) list, file, isSelected);
			return editor;
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			// Any event, or none, may start editing; renameSelected relies on this by passing
			// null.
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				MouseEvent e = (MouseEvent) anEvent;
				// Drag events do not change the selection. Presses, clicks and non-mouse events
				// do.
				return e.getID() != MouseEvent.MOUSE_DRAGGED;
			}
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// Listeners notified here read getCellEditorValue. Returning true means no text is
			// ever refused at this level.
			fireEditingStopped();
			return true;
		}

	}

	/**
	 * One panel serves every cell and is reconfigured on each call.
	 */
	class IconListCellRenderer extends IconRenderer implements ListCellRenderer<FileObject> {

		IconListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends FileObject> list, FileObject value, int index, boolean isSelected,
				boolean cellHasFocus) {
			configureForRenderer(list, value, isSelected);
			return this;
		}
	}

	/**
	 * The layout passed in must understand the "wrap" constraint string, as MigLayout does.
	 */
	class IconPanel extends JPanel {
		private JLabel icon;

		IconPanel(LayoutManager mgr) {
			super(mgr);
			icon = new JLabel() {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMaximumSize() {
					return new Dimension(128, super.getMaximumSize().height);
				}
			};
			icon.setOpaque(false);
			add(icon, "wrap");
		}

		void configureForRenderer(JList<? extends FileObject> list, FileObject file, boolean isSelected) {
			// The Runnable repaints the whole list, so an icon the plugin supplies after this call
			// still appears.
			icon.setIcon(ShiFTPlugin.getIconForFile(file, 48, getTransport(), new Runnable() {
				@Override
				public void run() {
					list.repaint();
				}
			}));
		}

	}

	class IconRenderer extends IconPanel {

		private JLabel label;
		private Color bg;
		private Color bgSel;
		private Color fg;
		private Color fgSel;
		private Border border;
		private Border borderSel;

		public IconRenderer() {
			// Same column as the editor, but the second row is sized to its content instead of
			// growing.
			super(new MigLayout("ins 0, gap 0, hidemode 1", "[align center,128!]", "[68!,bottom][]"));
			setOpaque(true);
			label = new JLabel();
			label.setOpaque(false);
			Font font = FontUtil.getUIManagerListFontOrDefault("List.font");
			// If there is no list font, a 12 pt plain "Sans" font is used before it is resized to
			// FONT_SIZE.
			if (font == null) {
				font = new Font("Sans", Font.PLAIN, 12);
			}
			label.setFont(font.deriveFont(FONT_SIZE));
			add(label, "wrap");
		}

		@Override
		public void updateUI() {
			// JPanel's constructor calls updateUI, so these borders and colours are cached before
			// the first render and are refreshed on any look-and-feel change.
			super.updateUI();
			borderSel = UIManager.getBorder("List.focusCellHighlightBorder");
			border = UIManager.getBorder("List.noFocusBorder");
			bg = UIManager.getColor("List.background");
			fg = UIManager.getColor("List.foreground");
			bgSel = UIManager.getColor("Tree.selectionBackground");
			fgSel = UIManager.getColor("Tree.selectionForeground");
		}

		public void setIcon(Icon icon) {
			label.setIcon(icon);
		}

		@Override
		void configureForRenderer(JList<? extends FileObject> list, FileObject file, boolean isSelected) {
			super.configureForRenderer(list, file, isSelected);
			// The focus border appears only when the list itself owns focus and this cell is
			// selected.
			setBorder((list.isFocusOwner() && isSelected) ? borderSel : border);
			// The selection colours are re-read from the List keys on every render, replacing the
			// Tree values cached in updateUI.
			bgSel = UIManager.getColor("List.selectionBackground");
			fgSel = UIManager.getColor("List.selectionForeground");
			setBackground(isSelected ? bgSel : bg);
			setForeground(isSelected ? fgSel : fg);
			// Unselected cells are transparent and show the list's own background.
			setOpaque(isSelected);

			// Wrap the name word by word into centred HTML lines that fit the cell width
			Font labelFont = label.getFont();
			// StringTokenizer splits on whitespace, so runs of spaces or tabs collapse into single
			// separators.
			StringTokenizer t = new StringTokenizer(file.getName().getBaseName());
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
			int len = 0;
			// Width budget: the panel's preferred width less a 16 px margin.
			int availableWidth = getPreferredSize().width - 16;
			StringBuilder html = new StringBuilder("<html><center>");
			while (t.hasMoreTokens()) {
				String word = t.nextToken();
				int wordLen = fm.stringWidth(word);
				// With a budget of 112, words of 60 and 70 px work like this. The first word gives
				// len 60. A 4 px space brings len to 64. Then 64+70 > 112, so a break is added and
				// len restarts at 70. A word wider than the budget gets its own line and is never
				// split.
				if (len + wordLen > availableWidth) {
					// Prevents a leading break when the very first word is already too wide.
					if (len > 0) {
						html.append("<br/>");
					}
					len = 0;
				}
				html.append(escapeHtml(word));
				len += wordLen;
				int spWidth = fm.stringWidth(" ");
				// A non-breaking space is added only between words, and only while it still fits.
				// Otherwise the next word's width check forces the break.
				if (len + spWidth < availableWidth && t.hasMoreTokens()) {
					html.append("&nbsp;");
					len += spWidth;
				}
			}
			html.append("</center></html>");
			label.setText(html.toString());
			label.setToolTipText(file.getName().getPath());
		}
	}

	public IconsView() {
		super(FileView.Type.icons);
	}

	@Override
	public void renameSelected() {
		// Editing starts on the selected row with no triggering event.
		listing.editCellAt(getSelectedRow(), null);
	}

	@Override
	protected void configureList(JListMutable<FileObject> listing) {
		listing.setCellRenderer(new IconListCellRenderer());
		listing.setListCellEditor(new IconListCellEditor());
		// Horizontal wrap with a visible row count of 0 fills each row across the available width
		// and adds rows as needed. The fixed 128x128 cells match the 128 px column of the panels.
		listing.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		listing.setVisibleRowCount(0);
		listing.setFixedCellWidth(128);
		listing.setFixedCellHeight(128);
	}

	@Override
	protected void doMouseClicked(MouseEvent e) {
		super.doMouseClicked(e);
	}
}

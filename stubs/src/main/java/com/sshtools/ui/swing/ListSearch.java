/*
 * Stand-in for the maker's Swing widget library: type-ahead search on a list-like component. The
 * characters typed into the component build the search text, which restarts after a second
 * without typing; Backspace shortens it, Enter completes and Escape cancels it. A table no longer
 * starts editing a cell on a key stroke, since the keys are the search's.
 */
package com.sshtools.ui.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class ListSearch extends KeyAdapter {
	private static final long RESTART_MS = 1000;
	private final ListSearchListener listener;
	private final StringBuilder text = new StringBuilder();
	private long lastTyped;

	public ListSearch(JComponent component, ListSearchListener listener) {
		this.listener = listener;
		component.addKeyListener(this);
		component.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		if (e.isControlDown() || e.isAltDown() || e.isMetaDown() || ch == KeyEvent.CHAR_UNDEFINED)
			return;
		if (ch == '\n') {
			if (text.length() > 0) {
				listener.searchComplete(text.toString());
				text.setLength(0);
			}
			return;
		} else if (ch == KeyEvent.VK_ESCAPE) {
			if (text.length() > 0) {
				text.setLength(0);
				listener.searchCancelled();
			}
			return;
		} else if (ch == '\b') {
			if (text.length() == 0)
				return;
			text.setLength(text.length() - 1);
		} else if (Character.isISOControl(ch)) {
			return;
		} else {
			if (e.getWhen() - lastTyped > RESTART_MS)
				text.setLength(0);
			text.append(ch);
		}
		lastTyped = e.getWhen();
		e.consume();
		listener.searchUpdated(text.toString());
	}
}

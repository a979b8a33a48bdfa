/*
 * Stand-in for the maker's application framework: the application's preferences, kept with
 * java.util.prefs under the user node "/unitty" (or the node named by the system property
 * "unitty.preferences").
 */
package com.sshtools.appframework.ui;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PreferencesStore {
	private static final Preferences PREFS = Preferences.userRoot().node(System.getProperty("unitty.preferences", "/unitty"));

	public static String get(String key, String defaultValue) {
		return PREFS.get(key, defaultValue);
	}

	public static void put(String key, String value) {
		PREFS.put(key, value);
		flush();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return PREFS.getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		PREFS.putBoolean(key, value);
		flush();
	}

	public static int getInt(String key, int defaultValue) {
		return PREFS.getInt(key, defaultValue);
	}

	public static void putInt(String key, int value) {
		PREFS.putInt(key, value);
		flush();
	}

	/**
	 * Puts the table's columns back in the order and widths saved under key. Without saved
	 * metrics, each column takes the default width for its model index, where one is given.
	 */
	public static void restoreTableMetrics(JTable table, String key, int[] defaultWidths) {
		TableColumnModel columns = table.getColumnModel();
		String saved = PREFS.get(key + ".columns", "");
		if (saved.isEmpty()) {
			for (int i = 0; i < columns.getColumnCount(); i++) {
				TableColumn col = columns.getColumn(i);
				if (defaultWidths != null && col.getModelIndex() < defaultWidths.length)
					setWidth(col, defaultWidths[col.getModelIndex()]);
			}
			return;
		}
		String[] entries = saved.split(",");
		for (int pos = 0; pos < entries.length && pos < columns.getColumnCount(); pos++) {
			String[] entry = entries[pos].split(":");
			try {
				int modelIndex = Integer.parseInt(entry[0]);
				for (int i = pos; i < columns.getColumnCount(); i++) {
					if (columns.getColumn(i).getModelIndex() == modelIndex) {
						columns.moveColumn(i, pos);
						setWidth(columns.getColumn(pos), Integer.parseInt(entry[1]));
						break;
					}
				}
			} catch (RuntimeException e) {
				// A damaged entry leaves that column as it is.
			}
		}
	}

	/** Saves the order and widths of the table's columns under key, as "modelIndex:width,...". */
	public static void saveTableMetrics(JTable table, String key) {
		StringBuilder saved = new StringBuilder();
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			if (i > 0)
				saved.append(',');
			saved.append(columns.getColumn(i).getModelIndex()).append(':').append(columns.getColumn(i).getWidth());
		}
		put(key + ".columns", saved.toString());
	}

	private static void setWidth(TableColumn column, int width) {
		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	private static void flush() {
		try {
			PREFS.flush();
		} catch (BackingStoreException e) {
			// The value stays in memory and is written on the next successful flush.
		}
	}
}

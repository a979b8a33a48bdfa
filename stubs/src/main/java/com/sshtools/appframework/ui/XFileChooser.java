/*
 * Stand-in for the maker's application framework: a file chooser over a file type T. Chooser
 * makes one; java.io.File is served, by a Swing JFileChooser.
 */
package com.sshtools.appframework.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public interface XFileChooser<T> {

	void setMultiSelectionEnabled(boolean multiSelection);

	void setFileSelectionMode(int mode);

	void setDialogType(int type);

	void setCurrentDirectory(T dir);

	T getCurrentDirectory();

	void setSelectedFile(T file);

	T getSelectedFile();

	T[] getSelectedFiles();

	/** Returns one of the JFileChooser options, APPROVE_OPTION when a choice was made. */
	int showDialog(Component parent, String approveText);

	public static class Chooser {

		@SuppressWarnings("unchecked")
		public static <T> XFileChooser<T> create(Class<T> type, T initialDir) {
			if (type != File.class)
				throw new IllegalArgumentException("No chooser for " + type);
			return (XFileChooser<T>) new SwingFileChooser((File) initialDir);
		}

		private static class SwingFileChooser implements XFileChooser<File> {
			private final JFileChooser chooser;

			SwingFileChooser(File initialDir) {
				chooser = new JFileChooser(initialDir);
			}

			@Override
			public void setMultiSelectionEnabled(boolean multiSelection) {
				chooser.setMultiSelectionEnabled(multiSelection);
			}

			@Override
			public void setFileSelectionMode(int mode) {
				chooser.setFileSelectionMode(mode);
			}

			@Override
			public void setDialogType(int type) {
				chooser.setDialogType(type);
			}

			@Override
			public void setCurrentDirectory(File dir) {
				chooser.setCurrentDirectory(dir);
			}

			@Override
			public File getCurrentDirectory() {
				return chooser.getCurrentDirectory();
			}

			@Override
			public void setSelectedFile(File file) {
				chooser.setSelectedFile(file);
			}

			@Override
			public File getSelectedFile() {
				return chooser.getSelectedFile();
			}

			@Override
			public File[] getSelectedFiles() {
				return chooser.getSelectedFiles();
			}

			@Override
			public int showDialog(Component parent, String approveText) {
				return chooser.showDialog(parent, approveText);
			}
		}
	}
}

/*
 * Edits the file browser's preferences on an options page. The constructor lays out a folder field
 * with a Browse button, four check boxes and a cache strategy list, then fills them through reset.
 * applyTab writes each control back under its preference key, and reset reads the same keys with
 * defaults, so the two must stay in step key for key. validateTab accepts any input.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.api.ui.OptionsTab;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.unitty.plugins.shift.ShiFTPlugin;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.vfs2.CacheStrategy;

/**
 * Tools > Options page for the file browser's "shift.*" preferences.
 */
public class FileTransferOptionsTab extends JPanel implements OptionsTab {

	private static final long serialVersionUID = 1L;

	private JTextField downloadDirectory = new JTextField(30);
	private JCheckBox hiddenFiles = new JCheckBox("Show hidden files");
	private JCheckBox foldersFirst = new JCheckBox("List folders first");
	private JCheckBox caseSensitive = new JCheckBox("Case sensitive sorting");
	private JCheckBox isolatedVFS = new JCheckBox("Separate file system manager for each session");
	/**
	 * The list offers every CacheStrategy constant, and the stored preference holds the chosen
	 * constant's name.
	 */
	private JComboBox<CacheStrategy> cacheStrategy = new JComboBox<>(CacheStrategy.values());

	public FileTransferOptionsTab() {
		// Three columns: a label, a growing field and a button; the check boxes span all three.
		super(new MigLayout("", "[][grow, fill][]", ""));
		JButton browse = new JButton("Browse");
		browse.addActionListener(e -> {
			// The chooser opens in whatever folder is currently typed in the field.
			JFileChooser chooser = new JFileChooser(downloadDirectory.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION)
				downloadDirectory.setText(chooser.getSelectedFile().getAbsolutePath());
		});
		add(new JLabel("Download folder"));
		add(downloadDirectory);
		add(browse, "wrap");
		add(hiddenFiles, "span 3, wrap");
		add(foldersFirst, "span 3, wrap");
		add(caseSensitive, "span 3, wrap");
		add(isolatedVFS, "span 3, wrap");
		add(new JLabel("Cache strategy"));
		add(cacheStrategy, "wrap");
		// Runs after every control is added, so the page opens showing the stored values.
		reset();
	}

	@Override
	public String getTabTitle() {
		return "File Transfer";
	}

	@Override
	public Component getTabComponent() {
		return this;
	}

	@Override
	public boolean validateTab() {
		// Any typed path is accepted, including one that does not exist.
		return true;
	}

	@Override
	public void applyTab() {
		PreferencesStore.put(ShiFTPlugin.PREF_DEFAULT_DOWNLOAD_DIRECTORY, downloadDirectory.getText());
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_HIDDEN_FILES, hiddenFiles.isSelected());
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_FOLDERS_FIRST, foldersFirst.isSelected());
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_CASE_SENSITIVE, caseSensitive.isSelected());
		PreferencesStore.putBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, isolatedVFS.isSelected());
		// Stored as the enum name so reset can turn it back with valueOf; the cast holds because
		// the list holds only CacheStrategy values.
		PreferencesStore.put(ShiFTPlugin.PREF_CACHE_STRATEGY, ((CacheStrategy) cacheStrategy.getSelectedItem()).name());
	}

	/**
	 * Shows the stored values, with the same defaults the file browser uses.
	 */
	@Override
	public void reset() {
		// With nothing stored, the default is the home folder plus Downloads, e.g. the home path,
		// the platform separator, then "Downloads".
		downloadDirectory.setText(PreferencesStore.get(ShiFTPlugin.PREF_DEFAULT_DOWNLOAD_DIRECTORY,
				System.getProperty("user.home") + File.separator + "Downloads"));
		hiddenFiles.setSelected(PreferencesStore.getBoolean(ShiFTPlugin.PREF_HIDDEN_FILES, false));
		foldersFirst.setSelected(PreferencesStore.getBoolean(ShiFTPlugin.PREF_FOLDERS_FIRST, true));
		caseSensitive.setSelected(PreferencesStore.getBoolean(ShiFTPlugin.PREF_CASE_SENSITIVE, false));
		isolatedVFS.setSelected(PreferencesStore.getBoolean(ShiFTPlugin.PREF_ISOLATED_VFS, true));
		// The stored name must match a CacheStrategy constant exactly, as applyTab writes it;
		// valueOf throws for any other string.
		cacheStrategy.setSelectedItem(CacheStrategy.valueOf(
				PreferencesStore.get(ShiFTPlugin.PREF_CACHE_STRATEGY, CacheStrategy.ON_RESOLVE.name())));
	}
}

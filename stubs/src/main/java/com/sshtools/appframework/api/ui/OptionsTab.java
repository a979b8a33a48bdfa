/* Stand-in for the maker's application framework: one tab of the application's Options dialog. */
package com.sshtools.appframework.api.ui;

import java.awt.Component;

public interface OptionsTab {
	String getTabTitle();

	Component getTabComponent();

	/** @return true when the fields hold valid settings (the tab tells the user what is wrong) */
	boolean validateTab();

	/** Writes the fields to where the settings are kept. */
	void applyTab();

	/** Fills the fields again from where the settings are kept. */
	void reset();
}

/*
 * Stand-in for the maker's application framework: one tab of the connection settings dialog. It
 * shows a profile's settings and writes them back on apply.
 */
package com.sshtools.appframework.api.ui;

import java.awt.Component;

import com.sshtools.profile.ResourceProfile;

public interface SshToolsConnectionTab<T> {

	/**
	 * Fills the tab's fields from the profile.
	 */
	void setConnectionProfile(ResourceProfile<T> profile);

	ResourceProfile<T> getConnectionProfile();

	String getTabTitle();

	/**
	 * @return the group the tab is shown under, e.g. "Connection" or "Advanced"
	 */
	String getTabCategory();

	Component getTabComponent();

	/**
	 * @return true when the fields hold valid settings (the tab tells the user what is wrong)
	 */
	boolean validateTab();

	/**
	 * Writes the fields to the profile given to {@link #setConnectionProfile(ResourceProfile)}.
	 */
	void applyTab();
}

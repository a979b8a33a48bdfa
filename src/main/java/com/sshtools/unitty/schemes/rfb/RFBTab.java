/*
 * Base of the RFB profile tabs. It lays out label and field pairs in two MigLayout columns, with
 * the second column growing, and keeps the profile being edited. setConnectionProfile stores the
 * profile before calling the subclass's load, so both load and applyTab can reach it through
 * getConnectionProfile.
 */
package com.sshtools.unitty.schemes.rfb;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.ResourceProfile;

import java.awt.Component;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Base of the tabs that edit the RFB settings of a profile.
 */
abstract class RFBTab<T> extends JPanel implements SshToolsConnectionTab<T> {

	private static final long serialVersionUID = 1L;

	private final String category;
	private final String title;
	private ResourceProfile<T> profile;

	RFBTab(String category, String title) {
		// "wrap 2" starts a new row after every second component, so subclasses add a label and
		// then its field.
		super(new MigLayout("wrap 2", "[][grow,fill]"));
		this.category = category;
		this.title = title;
	}

	/**
	 * Fills the fields from the profile.
	 */
	abstract void load(ResourceProfile<T> profile);

	@Override
	public void setConnectionProfile(ResourceProfile<T> profile) {
		// Stored before load, so a subclass can call getConnectionProfile while loading.
		this.profile = profile;
		load(profile);
	}

	@Override
	public ResourceProfile<T> getConnectionProfile() {
		return profile;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public String getTabCategory() {
		return category;
	}

	@Override
	public Component getTabComponent() {
		return this;
	}

	@Override
	public boolean validateTab() {
		// Accepts by default; tabs that need checks override this.
		return true;
	}
}

/*
 * Stand-in for the maker's application framework: a scheme handler that the user interface can
 * offer, with its icon, its place among the others (category, weight) and its settings tabs. The
 * medium and large icons are taken for the handlers' sake; nothing in this program shows them.
 */
package com.sshtools.appframework.ui;

import java.util.List;

import javax.swing.Icon;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.SchemeHandler;

public abstract class SshToolsSchemeHandler<T extends ProfileTransport<?>> extends SchemeHandler<T> {

	private final int weight;
	private final String category;
	private final Icon icon;

	protected SshToolsSchemeHandler(String name, String description, int weight, String category, Icon icon,
			Icon mediumIcon, Icon largeIcon) {
		super(name, description);
		this.weight = weight;
		this.category = category;
		this.icon = icon;
	}

	public int getWeight() {
		return weight;
	}

	public String getCategory() {
		return category;
	}

	public Icon getIcon() {
		return icon;
	}

	/**
	 * @return the tabs that edit a profile of this scheme, or null when it has none
	 */
	public abstract List<? extends SshToolsConnectionTab<?>> createTabs();
}

/* Stand-in for the maker's application framework: a menu of the menu bar that actions name by its id ("MenuName"). Menus with the same id are equal. */
package com.sshtools.appframework.api.ui;

public class ActionMenu {
	private final String name;
	private final String displayName;
	private final char mnemonic;
	private final int weight;

	public ActionMenu(String name, String displayName, char mnemonic, int weight) {
		this.name = name;
		this.displayName = displayName;
		this.mnemonic = mnemonic;
		this.weight = weight;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public int getWeight() {
		return weight;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActionMenu && ((ActionMenu) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}

/* Stand-in for the maker's Swing widget library: told of the text typed into a ListSearch. */
package com.sshtools.ui.swing;

public interface ListSearchListener {
	void searchUpdated(String searchText);

	void searchComplete(String searchText);

	void searchCancelled();
}

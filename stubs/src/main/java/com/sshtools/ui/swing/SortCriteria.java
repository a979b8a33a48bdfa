/*
 * Stand-in for the maker's Swing widget library: how a listing is sorted. The sort type is the
 * column (0 the name); the direction is 1 ascending or 2 descending. The text form, read by the
 * String constructor and given back by toString, is "type,direction,foldersFirst,caseSensitive".
 */
package com.sshtools.ui.swing;

public class SortCriteria {
	private int sortType;
	private int sortDirection = 1;
	private boolean foldersFirst = true;
	private boolean caseSensitive;

	public SortCriteria() {
	}

	/**
	 * Reads the text form; missing or unreadable parts keep their defaults, so
	 * "0,1,true,false" and "" give the same criteria.
	 */
	public SortCriteria(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			if (parts.length > 0)
				sortType = Integer.parseInt(parts[0].trim());
			if (parts.length > 1)
				sortDirection = Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException nfe) {
		}
		if (parts.length > 2)
			foldersFirst = Boolean.parseBoolean(parts[2].trim());
		if (parts.length > 3)
			caseSensitive = Boolean.parseBoolean(parts[3].trim());
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	public boolean isFoldersFirst() {
		return foldersFirst;
	}

	public void setFoldersFirst(boolean foldersFirst) {
		this.foldersFirst = foldersFirst;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	@Override
	public String toString() {
		return sortType + "," + sortDirection + "," + foldersFirst + "," + caseSensitive;
	}
}

/*
 * Extends Swing's list model with a category per row, held in a parallel list that every
 * overridden mutator keeps aligned index for index with the elements. A null category is replaced
 * by the default category at the moment of insertion or replacement. Each mutator changes the
 * category list before calling the superclass, because the superclass fires the list events, and
 * listeners such as StackerPanel call getCategory for the affected rows while handling them.
 */
package com.sshtools.unitty.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

public class DefaultStackerCategoryModel extends DefaultListModel implements StackerCategoryModel {

	/**
	 * Invariant: same size and order as the elements, so categories.get(i) is the category of row
	 * i.
	 */
	private List<Object> categories = new ArrayList<Object>();
	/**
	 * Changing this later does not relabel rows already stored with the old default.
	 */
	private Object defaultCategory = "Default";

	public void add(int index, Object element) {
		add(index, element, null);
	}

	public void add(int index, Object element, Object category) {
		categories.add(index, category == null ? defaultCategory : category);
		super.add(index, element);
	}

	public void addAll(Collection c) {
		addAll(getSize(), c);
	}

	public void addAll(int index, Collection c) {
		// Bulk adds take no category, so every new row gets the default; e.g. adding three items
		// at index 1 inserts three default entries at 1..3.
		categories.addAll(index, Collections.nCopies(c.size(), defaultCategory));
		super.addAll(index, c);
	}

	public void addElement(Object obj) {
		addElement(obj, null);
	}

	public void addElement(Object obj, Object category) {
		categories.add(category == null ? defaultCategory : category);
		super.addElement(obj);
	}

	public void clear() {
		categories.clear();
		super.clear();
	}

	@Override
	public Object getCategory(int row) {
		return categories.get(row);
	}

	public Object getDefaultCategory() {
		return defaultCategory;
	}

	public void insertElementAt(Object obj, int index) {
		add(index, obj);
	}

	public Object remove(int index) {
		categories.remove(index);
		return super.remove(index);
	}

	public void removeAllElements() {
		categories.clear();
		super.removeAllElements();
	}

	public boolean removeElement(Object obj) {
		// The index must be found before super.removeElement removes the element, or the matching
		// category entry could no longer be located.
		int index = indexOf(obj);
		if (index >= 0) {
			categories.remove(index);
		}
		return super.removeElement(obj);
	}

	public void removeElementAt(int index) {
		categories.remove(index);
		super.removeElementAt(index);
	}

	public void removeRange(int fromIndex, int toIndex) {
		// DefaultListModel.removeRange includes both ends, so this removes toIndex - fromIndex + 1
		// entries, always at fromIndex as later ones shift down; e.g. 2..4 removes three.
		for (int i = fromIndex; i <= toIndex; i++) {
			categories.remove(fromIndex);
		}
		super.removeRange(fromIndex, toIndex);
	}

	public Object set(int index, Object element) {
		return set(index, element, null);
	}

	public Object set(int index, Object element, Object category) {
		categories.set(index, category == null ? defaultCategory : category);
		return super.set(index, element);
	}

	public void setDefaultCategory(Object defaultCategory) {
		this.defaultCategory = defaultCategory;
	}

	public void setElementAt(Object obj, int index) {
		setElementAt(obj, null, index);
	}

	public void setElementAt(Object obj, Object category, int index) {
		categories.set(index, category == null ? defaultCategory : category);
		super.setElementAt(obj, index);
	}
}

/*
 * Lays out the rows of a StackerCategoryModel as one panel per category, each holding a header
 * component and a five-column grid of item components, both built by replaceable factories. The
 * private listContentsChanged rebuild regroups every row into the sorted categories map and the
 * item-to-row indexes map, then adds one CategoryPanel per key in key order; CategoryPanel reads
 * both maps when it builds its items. Model events route back into that rebuild, except additions
 * whose categories all exist already, which are added to the existing panels in place. Changing
 * the model, a factory or a selection colour also triggers a full rebuild.
 */
package com.sshtools.unitty.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

public class StackerPanel extends JPanel {

	private static final long serialVersionUID = 2504184498909412029L;

	/**
	 * A TreeMap with no comparator: category keys must be mutually comparable, and their sorted
	 * order decides the order of the category panels. Child component positions match this key
	 * order, which getCategoryPosition relies on.
	 */
	private TreeMap<Object, List<Object>> categories = new TreeMap<Object, List<Object>>();
	private StackerCategoryComponentFactory categoryComponentFactory = new DefaultStackerCategoryComponentFactory();
	/**
	 * Maps each item value to its model row. Equal items share one key, so the last such row wins.
	 */
	private HashMap<Object, Integer> indexes = new HashMap<Object, Integer>();
	private StackerItemComponentFactory itemComponentFactory = new DefaultStackerItemComponentFactory();
	private ListDataListener listener;
	private StackerCategoryModel model;
	private Color selectionBackground;
	private Color selectionForeground;
	/**
	 * Consulted per row when an item component is built to choose selected or normal colours.
	 */
	private ListSelectionModel selectionModel = new DefaultListSelectionModel();

	public StackerPanel(StackerCategoryModel model) {
		super(new MigLayout());
		// The listener is created before setModel so that registration never receives a null
		// listener.
		this.listener = new ListDataListener() {

			@Override
			public void contentsChanged(ListDataEvent e) {
				listContentsChanged();
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				// A new category requires a full rebuild
				for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					// If any added row brings a category with no panel yet, the panel list must
					// change, so the whole view is rebuilt instead.
					Object category = StackerPanel.this.model.getCategory(i);
					if (!categories.containsKey(category)) {
						listContentsChanged();
						return;
					}
				}
				invalidate();
				for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					Object category = StackerPanel.this.model.getCategory(i);
					// Computed from the model, which already holds the new row, so position is the
					// row's rank among its category's rows; e.g. rows A:x, B:y, A:z with z added
					// at row 2 gives position 1.
					List<Object> itemsInCategory = getItemsInCategory(category);
					Object val = StackerPanel.this.model.getElementAt(i);
					categories.get(category).add(val);
					// Must be stored before addItem, because addItemComponent looks the value up
					// in indexes and would fail on a missing key.
					indexes.put(val, i);
					int position = itemsInCategory.indexOf(val);
					// The category panel's child index equals the key's index in the sorted map.
					CategoryPanel categoryPanel = (CategoryPanel) getComponent(getCategoryPosition(category));
					categoryPanel.addItem(val, position);
				}
				validate();
				repaint();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				// Removals are always handled by a full rebuild.
				listContentsChanged();
			}
		};
		setModel(model);
	}

	public StackerCategoryComponentFactory getCategoryComponentFactory() {
		return categoryComponentFactory;
	}

	public StackerItemComponentFactory getItemComponentFactory() {
		return itemComponentFactory;
	}

	public Color getSelectionBackground() {
		return selectionBackground;
	}

	public Color getSelectionForeground() {
		return selectionForeground;
	}

	public void setCategoryComponentFactory(StackerCategoryComponentFactory categoryComponentFactory) {
		this.categoryComponentFactory = categoryComponentFactory;
		listContentsChanged();
	}

	public void setItemComponentFactory(StackerItemComponentFactory itemComponentFactory) {
		this.itemComponentFactory = itemComponentFactory;
		listContentsChanged();
	}

	public void setModel(StackerCategoryModel model) {
		if (this.model != null) {
			this.model.removeListDataListener(listener);
		}
		this.model = model;
		if (model != null) {
			model.addListDataListener(listener);
		}
		listContentsChanged();
	}

	public void setSelectionBackground(Color selectionBackground) {
		this.selectionBackground = selectionBackground;
		listContentsChanged();
	}

	public void setSelectionForeground(Color selectionForeground) {
		this.selectionForeground = selectionForeground;
		listContentsChanged();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Colours are reread from the look and feel here, so a look-and-feel change replaces any
		// colours set through the setters.
		selectionBackground = UIManager.getColor("List.selectionBackground");
		selectionForeground = UIManager.getColor("List.selectionForeground");
		// Called from the JPanel constructor before fields are initialised
		if (categories != null) {
			listContentsChanged();
		}
	}

	private void addCategory(Object category) {
		categories.put(category, new ArrayList<Object>());
		invalidate();
		// Inserting at the key's sorted index keeps child order matching the categories map.
		add(categoryComponentFactory.createCategoryComponent(category), getCategoryPosition(category));
		validate();
		repaint();
	}

	private int getCategoryPosition(Object category) {
		// Copies the key set on every call; returns -1 for an unknown category.
		return new ArrayList<Object>(categories.keySet()).indexOf(category);
	}

	private List<Object> getItemsInCategory(Object category) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++) {
			Object val = model.getElementAt(i);
			Object cat = model.getCategory(i);
			// Calls equals on the row's category, so a null category throws here;
			// DefaultStackerCategoryModel never stores null.
			if (cat.equals(category)) {
				l.add(val);
			}
		}
		return l;
	}

	/**
	 * Full rebuild: drops all child components and both maps, then regroups every row from the
	 * model, if there is one.
	 */
	private void listContentsChanged() {
		invalidate();
		removeAll();
		categories.clear();
		indexes.clear();
		// The null check in the condition makes a missing model yield an empty panel.
		for (int i = 0; model != null && i < model.getSize(); i++) {
			Object category = model.getCategory(i);
			List<Object> categoryItems = categories.get(category);
			if (categoryItems == null) {
				categoryItems = new ArrayList<Object>();
				categories.put(category, categoryItems);
			}
			Object val = model.getElementAt(i);
			categoryItems.add(val);
			indexes.put(val, i);
		}
		for (Object category : categories.keySet()) {
			// "wrap" puts each category panel on its own MigLayout row, in sorted key order.
			add(new CategoryPanel(category), "wrap");
		}
		validate();
		repaint();
	}

	class CategoryPanel extends JPanel {
		private Object category;
		private JComponent categoryComponent;
		private List<JComponent> itemComponents = new ArrayList<JComponent>();
		private JPanel items;
		private MouseAdapter mouseListener;

		/**
		 * Builds the header first, then the item grid below it, from the list already grouped in
		 * the categories map.
		 */
		CategoryPanel(Object category) {
			super(new MigLayout());
			this.category = category;
			categoryComponent = categoryComponentFactory.createCategoryComponent(category);
			add(categoryComponent, "wrap");
			// "wrap 5" starts a new grid row after every fifth item.
			items = new JPanel(new MigLayout("wrap 5"));
			int i = 0;
			for (Object item : getItems()) {
				addItemComponent(item, i++);
			}
			add(items);
		}

		public void addItem(Object val, int position) {
			invalidate();
			addItemComponent(val, position);
			validate();
			repaint();
		}

		/**
		 * Finds the component tagged with an equal value and rebuilds it in the same slot, so its
		 * colours reflect the current selection; only the first match is replaced.
		 */
		public void updateItem(Object val) {
			items.invalidate();
			for (int i = 0; i < items.getComponentCount(); i++) {
				JComponent c = (JComponent) items.getComponent(i);
				if (c.getClientProperty("item").equals(val)) {
					items.remove(i);
					addItemComponent(val, i);
					break;
				}
			}
			items.validate();
			items.repaint();
		}

		private void addItemComponent(Object val, int position) {
			// Unboxing throws NullPointerException if the value is absent from indexes.
			int idx = indexes.get(val);
			boolean selected = selectionModel.isSelectedIndex(idx);
			JComponent comp = itemComponentFactory.createItemComponent(StackerPanel.this, category, val, idx, selected);
			// The tag lets updateItem find this component again by value.
			comp.putClientProperty("item", val);
			itemComponents.add(comp);
			items.add(comp, position);
		}

		private List<Object> getItems() {
			// Returns the live list stored in the map, not a copy.
			return categories.get(category);
		}

	}

}

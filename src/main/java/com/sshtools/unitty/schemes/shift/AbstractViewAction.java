/*
 * Builds a View action whose menu lists file view types as check box items in one button group, so
 * at most one is selected. createCheckBoxMenuItem makes the item for a type, adds it to the group
 * and tags it with that type under a client property. getView and setView find items through that
 * tag. Choosing an item calls selectView with its type, and subclasses implement selectView to
 * switch the view. The action carries a list icon combined with a small arrow, in 16 and 24 pixel
 * versions.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.api.ui.ActionJCheckboxMenuItem;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.ArrowIcon;
import com.sshtools.ui.swing.CompoundIcon;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.UIManager;

import org.kordamp.ikonli.carbonicons.CarbonIcons;

public abstract class AbstractViewAction extends AppAction {

	private static final String VIEW_TYPE_CLIENT_PROPERTY = "viewType";

	protected ButtonGroup buttonGroup;

	public AbstractViewAction() {
		putValue(NAME, "View");
		putValue(SMALL_ICON, new CompoundIcon(IconStore.getInstance().icon(CarbonIcons.LIST_BOXES, 16),
				new ArrowIcon(5, UIManager.getColor("controlShadow"), UIManager.getColor("Button.foreground"),
						UIManager.getColor("controlLtHighlight"))));
		putValue("ToolIcon", new CompoundIcon(IconStore.getInstance().icon(CarbonIcons.LIST_BOXES, 24),
				new ArrowIcon(5, UIManager.getColor("controlShadow"), UIManager.getColor("Button.foreground"),
						UIManager.getColor("controlLtHighlight"))));
		putValue(SHORT_DESCRIPTION, "View");
		putValue(LONG_DESCRIPTION, "Select the view type");
		putValue(MNEMONIC_KEY, 114);
		putValue("MenuName", "View");
		buttonGroup = new ButtonGroup();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Reads the view type from the tag on the source button; a button without the tag passes
		// null to selectView.
		if(evt.getSource() instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) evt.getSource();
			selectView((FileView.Type) button.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY));
		}
	}

	/**
	 * The type of the selected item made by createCheckBoxMenuItem, or null with nothing selected.
	 */
	public final FileView.Type getView() {
		for(Enumeration<AbstractButton> en = buttonGroup.getElements(); en.hasMoreElements(); ) {
			AbstractButton b = en.nextElement();
			if(b.isSelected())
				return (FileView.Type) b.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY);
		}
		return null;
	}

	public final void setView(FileView.Type view) {
		// Selects the first item tagged with the given type and leaves the selection as it is when
		// none matches; a null view throws NullPointerException. Selecting through the group model
		// fires no action event, so selectView is not called.
		for(Enumeration<AbstractButton> en = buttonGroup.getElements(); en.hasMoreElements(); ) {
			AbstractButton b = en.nextElement();
			if(view.equals(b.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY))) {
				buttonGroup.setSelected(b.getModel(), true);
				break;
			}
		}
	}

	protected abstract void selectView(FileView.Type view);

	protected JCheckBoxMenuItem createCheckBoxMenuItem(FileView.Type type) {
		AppAction appAction = new AppAction(FileView.Type.toName(type)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Each item's own action calls selectView with the type captured here, rather than
				// going through actionPerformed above.
				selectView(type);
			}
		};
		JCheckBoxMenuItem it = ActionJCheckboxMenuItem.fixLAF(new JCheckBoxMenuItem(appAction));
		// Group membership makes selecting one item deselect the others.
		buttonGroup.add(it);
		it.putClientProperty(VIEW_TYPE_CLIENT_PROPERTY, type);
		return it;
	}
}

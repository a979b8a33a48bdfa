/* Stand-in for the maker's application framework: base of the application's actions. Hands on to ikonli-swing for icons. */
package com.sshtools.appframework.actions;

import javax.swing.Icon;

import org.kordamp.ikonli.Ikon;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;

public abstract class AbstractAppAction extends AppAction {
	private static final long serialVersionUID = 1L;

	public AbstractAppAction() {
	}

	protected Icon loadIcon(Ikon ikon, int size) {
		return IconStore.getInstance().icon(ikon, size);
	}

	protected void setEmptyIcons() {
		putValue(SMALL_ICON, new EmptyIcon(16, 16));
		putValue("ToolIcon", new EmptyIcon(24, 24));
	}
}

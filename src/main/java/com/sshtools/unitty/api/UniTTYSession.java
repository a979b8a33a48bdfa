package com.sshtools.unitty.api;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.unitty.StatusElement;
import com.sshtools.virtualsession.VirtualSession;

/**
 * A session shown in a tab of the main window, connected over a transport of type T.
 */
public interface UniTTYSession<T> extends VirtualSession<T, UniTTYSessionManager> {

	/**
	 * Whether a part of the window (the tool bar) is shown for the session.
	 */
	enum ComponentMode {
		DEFAULT_ON, DEFAULT_OFF
	}

	JComponent getSessionComponent();

	Icon getIcon();

	default Icon getLargeIcon() {
		return getIcon();
	}

	/**
	 * @return the actions for the menu bar, tool bar and context menu
	 */
	List<AppAction> getActions();

	void registerAction(AppAction action);

	default List<ActionMenu> getActionMenus() {
		return Collections.emptyList();
	}

	default Collection<StatusElement> getStatusElements() {
		return Collections.emptyList();
	}

	/**
	 * Enables the session's actions for its state, e.g. its selection.
	 */
	default void setAvailableActions() {
	}

	/**
	 * @return the strip shown above the session for its errors, or null
	 */
	default MessagePanel getMessagePanel() {
		return null;
	}

	default ComponentMode getToolbarMode() {
		return ComponentMode.DEFAULT_ON;
	}

	/**
	 * @return 0 scroll bars as needed, 1 always, 2 never
	 */
	int getScrollBarMode();

	void setScrollBarMode(int mode);

	/**
	 * @return the connection file the session was opened from or saved to, or null
	 */
	File getConnectionFile();

	void setConnectionFile(File connectionFile);

	/**
	 * Applies the profile's application properties to the session, before it connects.
	 */
	default void setVirtualSessionProperties(ResourceProfile<T> profile) {
	}

	/**
	 * Lets the session add its state to a profile about to be saved as a favourite.
	 *
	 * @return the name to save it under
	 */
	default String prepareSave(ResourceProfile<T> profile, String favouriteName) {
		return favouriteName;
	}
}

package com.sshtools.unitty.api;

import java.awt.Component;

import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.virtualsession.VirtualSessionManager;

/**
 * Holds the sessions of one window, as tabs.
 */
public interface UniTTYSessionManager extends VirtualSessionManager {

	UniTTYPanel getApplicationClientPanel();

	int getVirtualSessionCount();

	UniTTYSession<?> getVirtualSession(int index);

	/**
	 * Adds a session to the tab that shows another, beside it.
	 */
	void addVirtualSessionTo(UniTTYSession<?> session, UniTTYSession<?> besideThis);

	void removeVirtualSession(UniTTYSession<?> session);

	/**
	 * @return true when the session shares a tab with another
	 */
	boolean isShared(UniTTYSession<?> session);

	/**
	 * Shows the session's actions that are marked "OnContextMenu".
	 */
	void showContextMenu(UniTTYSession<?> session, Component invoker, int x, int y);
}

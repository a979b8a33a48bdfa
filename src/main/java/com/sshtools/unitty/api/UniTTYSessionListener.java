package com.sshtools.unitty.api;

import com.sshtools.virtualsession.VirtualSessionListener;

/**
 * A session listener that is also told when a session changes what it offers (its actions, menus
 * or status).
 */
public interface UniTTYSessionListener extends VirtualSessionListener {

	void sessionChanged(UniTTYSession<?> session);
}

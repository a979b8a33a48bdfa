/*
 * Stand-in for the maker's virtual session library: told of a session's life and of the data it
 * moves. Every method does nothing unless overridden.
 */
package com.sshtools.virtualsession;

import java.util.EventListener;

public interface VirtualSessionListener extends EventListener {

	default void connected(VirtualSession<?, ?> session) {
	}

	default void disconnected(VirtualSession<?, ?> session, Throwable exception) {
	}

	default void titleChanged(VirtualSession<?, ?> session, String title) {
	}

	default void dataReceived(VirtualSession<?, ?> session, byte[] data, int len) {
	}

	default void dataSent(VirtualSession<?, ?> session, byte[] data, int len) {
	}
}

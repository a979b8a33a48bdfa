/*
 * Stand-in for the maker's virtual session library: one session (usually a tab) that is connected
 * over a transport of type T and held by a manager of type M.
 */
package com.sshtools.virtualsession;

import com.sshtools.profile.ResourceProfile;

public interface VirtualSession<T, M extends VirtualSessionManager> {

	void init(M manager);

	M getVirtualSessionManager();

	void connect(T transport);

	void disconnect(boolean doDisconnect, Throwable exception);

	T getTransport();

	ResourceProfile<? extends T> getProfile();

	boolean isConnected();

	String getSessionTitle();

	void addVirtualSessionListener(VirtualSessionListener listener);

	void removeVirtualSessionListener(VirtualSessionListener listener);

	boolean canClose();

	void close();

	void cleanUp();
}

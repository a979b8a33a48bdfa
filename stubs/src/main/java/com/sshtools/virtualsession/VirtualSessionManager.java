/* Stand-in for the maker's virtual session library: holds the open sessions. */
package com.sshtools.virtualsession;

import java.util.Enumeration;

public interface VirtualSessionManager {

	void addVirtualSessionManagerListener(VirtualSessionManagerListener listener);

	void removeVirtualSessionManagerListener(VirtualSessionManagerListener listener);

	/**
	 * @return the open sessions, in the order they were added
	 */
	@SuppressWarnings("rawtypes")
	Enumeration<VirtualSession> virtualSessions();
}

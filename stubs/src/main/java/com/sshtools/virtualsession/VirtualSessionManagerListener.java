/* Stand-in for the maker's virtual session library: told when sessions join or leave a manager. */
package com.sshtools.virtualsession;

import java.util.EventListener;

public interface VirtualSessionManagerListener extends EventListener {

	void virtualSessionAdded(VirtualSession<?, ?> session);

	void virtualSessionRemoved(VirtualSession<?, ?> session);
}

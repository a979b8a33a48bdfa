/* Stand-in for the maker's RFB client library: a display that shows the remote framebuffer of its engine. */
package com.sshtools.rfb;

import java.awt.Component;

public interface RFBDisplay {

	RFBEngine getEngine();

	Component getDisplayComponent();

	/** Whether local keys and pointer events are sent to the server. */
	void setInputEnabled(boolean inputEnabled);
}

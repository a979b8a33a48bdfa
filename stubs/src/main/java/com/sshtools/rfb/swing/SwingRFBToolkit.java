/* Stand-in for the maker's RFB client library: installs the Swing user interface, whose displays are Swing components. */
package com.sshtools.rfb.swing;

import com.sshtools.rfb.RFBDisplay;
import com.sshtools.rfb.RFBEngine;
import com.sshtools.rfb.RFBToolkit;

public class SwingRFBToolkit extends RFBToolkit {

	@Override
	public RFBDisplay createDisplay() {
		return new SwingRFBDisplay(new RFBEngine());
	}
}

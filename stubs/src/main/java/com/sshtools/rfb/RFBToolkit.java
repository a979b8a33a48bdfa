/* Stand-in for the maker's RFB client library: the toolkit that makes the displays of the installed user interface. */
package com.sshtools.rfb;

public abstract class RFBToolkit {

	private static RFBToolkit instance;

	protected RFBToolkit() {
		instance = this;
	}

	public static RFBToolkit getInstance() {
		if (instance == null)
			throw new IllegalStateException("No RFB toolkit installed.");
		return instance;
	}

	public abstract RFBDisplay createDisplay();
}

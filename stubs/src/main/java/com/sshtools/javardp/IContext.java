/* Stand-in for the maker's RDP client library: what the RDP layers call back on. The stand-in's
 * layers only probe a server (see layers.Rdp), so they call none of it. */
package com.sshtools.javardp;

import com.sshtools.javardp.layers.MCS;
import com.sshtools.javardp.layers.Secure;

import java.io.IOException;

public interface IContext {

	enum ReadyType {
	}

	void dispose();

	boolean isUnderApplet();

	Secure getSecure();

	void exit();

	void setSecure(Secure secure);

	void setMcs(MCS mcs);

	void triggerReadyToSend();

	MCS getMcs();

	void showErrorDialog(String[] msg);

	void registerDrawingSurface();

	void hideMenu();

	void setReadyToSend();

	void setLoggedOn();

	boolean isReadyToSend();

	void error(Exception e, boolean sysexit);

	void screenResized(int width, int height, boolean tellHost);

	void toggleFullScreen();

	byte[] loadLicense() throws IOException;

	void saveLicense(byte[] license) throws IOException;

	void ready(ReadyType ready);
}

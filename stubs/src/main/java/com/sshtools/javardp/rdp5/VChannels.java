/* Stand-in for the maker's RDP client library: the virtual channels of a connection (the probe
 * in layers.Rdp opens none). */
package com.sshtools.javardp.rdp5;

import com.sshtools.javardp.State;

public class VChannels {

	public VChannels(State state) {
	}
}

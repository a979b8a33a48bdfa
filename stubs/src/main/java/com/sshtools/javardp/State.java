/* Stand-in for the maker's RDP client library: the state of one connection (the probe in
 * layers.Rdp keeps none). */
package com.sshtools.javardp;

public class State {

	public State(Options options) {
	}
}

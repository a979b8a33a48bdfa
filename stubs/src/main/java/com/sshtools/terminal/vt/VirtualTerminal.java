/* Stand-in for the maker's terminal library: a session that shows a terminal emulation. */
package com.sshtools.terminal.vt;

public interface VirtualTerminal {
	Emulation getEmulation();
}

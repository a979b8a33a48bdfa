/*
 * Registers the "telnets" scheme, reusing the telnet handler's tabs, options and terminal session,
 * and changes only the transport to SSLTelnetProtocolProvider so connections can move to TLS
 * through START_TLS.
 */
package com.sshtools.unitty.schemes.telnets;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.schemes.telnet.TelnetProtocolProvider;
import com.sshtools.unitty.schemes.telnet.TelnetSchemeHandler;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;

import java.io.IOException;

public class SSLTelnetSchemeHandler extends
		TelnetSchemeHandler {

	public SSLTelnetSchemeHandler() {
		super("telnets", Messages.getString("SSLTelnetSchemeHandler.Title"),
				23,
				Messages.getString("SSLTelnetSchemeHandler.Category"), TerminalVirtualTerminal.TERMINAL_ICON,
				TerminalVirtualTerminal.LARGE_TERMINAL_ICON);
	}

	public TelnetProtocolProvider<TerminalVirtualTerminal> createProfileTransport(ResourceProfile<TelnetProtocolProvider<TerminalVirtualTerminal>> profile) throws ProfileException, IOException, AuthenticationException {
		// The method returns the base telnet provider type, so callers need no change to use the
		// TLS-capable provider.
		return new SSLTelnetProtocolProvider();
	}
}

/*
 * Scheme handler for the "socket" scheme that supplies the connection dialog tabs, creates a
 * SocketProtocolProvider as the transport for each profile, and wraps the profile in a
 * TerminalVirtualTerminal as the visible session. It offers no scheme options and its init does
 * nothing, so it holds no state of its own beyond what the superclass keeps from the constructor.
 */
package com.sshtools.unitty.schemes.socket;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.terminal.schemes.socket.SocketProtocolProvider;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.schemes.terminal.TerminalCursorTab;
import com.sshtools.unitty.schemes.terminal.TerminalDisplayTab;
import com.sshtools.unitty.schemes.terminal.TerminalGeneralTab;
import com.sshtools.unitty.schemes.terminal.TerminalScriptTab;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SocketSchemeHandler extends
		UniTTYSchemeHandler<SocketProtocolProvider<TerminalVirtualTerminal>> {


	public SocketSchemeHandler() {
		// Title and category text come from this package's message bundle, and the scheme name
		// "socket" is repeated as a literal in createTabs, so the two must be changed together.
		super("socket", Messages.getString("SocketSchemeHandler.Title"),
				80,
				Messages.getString("SocketSchemeHandler.Category"), TerminalVirtualTerminal.TERMINAL_ICON,
				TerminalVirtualTerminal.LARGE_TERMINAL_ICON, false, false);
	}

	public List<SshToolsConnectionTab<?>> createTabs() {
		// The host tab comes first and the four terminal tabs share the "Advanced" label.
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove tabs.
		return Arrays.asList(new SshToolsConnectionTab<?>[] {
				new DefaultURIConnectionHostTab("socket",
						1, 1, 23, 0, 0),
				new TerminalGeneralTab("Advanced"),
				new TerminalDisplayTab("Advanced"),
				new TerminalCursorTab("Advanced"),
				new TerminalScriptTab("Advanced"),
		});
	}

	public SocketProtocolProvider<TerminalVirtualTerminal> createProfileTransport(ResourceProfile<SocketProtocolProvider<TerminalVirtualTerminal>> profile) throws ProfileException, IOException, AuthenticationException {
		// Each call returns a fresh provider, so every connection gets its own transport; the
		// profile argument is not consulted.
		return new SocketProtocolProvider<TerminalVirtualTerminal>();
	}
	public SchemeOptions createSchemeOptions() {
		// Returns null because this scheme has no extra options, so callers must cope with a null
		// result.
		return null;
	}

	@Override
	public void init(UniTTYContext sshterm) {
	}

	@Override
	public UniTTYSession<?> createVirtualSession(
			UniTTYSessionManager ctx,
			ResourceProfile<SocketProtocolProvider<TerminalVirtualTerminal>> profile) {
		// The session manager argument is unused; the terminal session is built from the profile
		// alone.
		return new TerminalVirtualTerminal(profile);
	}
}

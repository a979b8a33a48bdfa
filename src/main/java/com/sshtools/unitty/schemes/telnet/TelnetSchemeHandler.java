/*
 * Scheme handler for telnet that supplies the host and terminal tabs for the connection dialog, a
 * new TelnetProtocolProvider transport per profile, TelnetSchemeOptions for scheme settings, and a
 * TerminalVirtualTerminal session around the profile. The six-argument constructor lets subclasses
 * reuse all of this under another scheme name, title and icons. The TLS telnet handler uses it
 * that way and replaces only the transport. Both constructors end up passing the same two trailing
 * flags to the superclass.
 */
package com.sshtools.unitty.schemes.telnet;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.terminal.schemes.telnet.TelnetProtocolProvider;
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

import javax.swing.Icon;

public class TelnetSchemeHandler extends
		UniTTYSchemeHandler<TelnetProtocolProvider<TerminalVirtualTerminal>> {

	/**
	 * Used by the no-argument constructor and by subclasses; the two final flags are fixed here,
	 * so every telnet-based scheme gets the same values.
	 */
	public TelnetSchemeHandler(String name, String description, int category, String categoryname, Icon icon, Icon largeIcon) {
		super(name, description,
				category,
				categoryname,
				icon, largeIcon, true, false);
	}
	public TelnetSchemeHandler() {
		// Default registration under the "telnet" scheme, with title and category text from this
		// package's message bundle.
		this("telnet", Messages.getString("TelnetSchemeHandler.Title"),
				20,
				Messages.getString("TelnetSchemeHandler.Category"), TerminalVirtualTerminal.TERMINAL_ICON,
				TerminalVirtualTerminal.LARGE_TERMINAL_ICON);
	}

	public List<SshToolsConnectionTab<?>> createTabs() {
		return Arrays.asList(new SshToolsConnectionTab<?>[] {
				new DefaultURIConnectionHostTab(getName(),
						1, 1, 23, 0, 0),
				new TerminalGeneralTab("Advanced"),
				new TerminalDisplayTab("Advanced"),
				new TerminalCursorTab("Advanced"),
				new TerminalScriptTab("Advanced"),
		});
	}

	public TelnetProtocolProvider<TerminalVirtualTerminal> createProfileTransport(ResourceProfile<TelnetProtocolProvider<TerminalVirtualTerminal>> profile) throws ProfileException, IOException, AuthenticationException {
		// Subclasses override this to supply a different provider; the profile is not used here.
		return new TelnetProtocolProvider<TerminalVirtualTerminal>();
	}
	public SchemeOptions createSchemeOptions() {
		// Returns a new options object on each call rather than a shared one.
		return new TelnetSchemeOptions();
	}
	@Override
	public void init(UniTTYContext sshterm) {
	}

	@Override
	public UniTTYSession<?> createVirtualSession(
			UniTTYSessionManager app,
			ResourceProfile<TelnetProtocolProvider<TerminalVirtualTerminal>> profile) {
		// The session manager argument is unused; the terminal session is built from the profile
		// alone.
		return new TerminalVirtualTerminal(profile);
	}
}

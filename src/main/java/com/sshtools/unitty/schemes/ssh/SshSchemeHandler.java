/*
 * Registers the ssh scheme with the application: it supplies the connection editor's tabs and SSH
 * scheme options, a new SshTerminalProtocolTransport for each profile, and a
 * TerminalVirtualTerminal for each session. All transports made by one handler share its
 * HostKeyValidator. That validator compares each server key with the fingerprint stored for its
 * host and key type, asks the user on the Swing event thread when they differ or none is stored,
 * and records only keys the user accepts.
 */
package com.sshtools.unitty.schemes.ssh;

import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.plugins.sshcore.SSHSchemeOptions;
import com.sshtools.unitty.schemes.terminal.TerminalCursorTab;
import com.sshtools.unitty.schemes.terminal.TerminalDisplayTab;
import com.sshtools.unitty.schemes.terminal.TerminalGeneralTab;
import com.sshtools.unitty.schemes.terminal.TerminalScriptTab;
import com.sshtools.unitty.schemes.terminal.TerminalVirtualTerminal;

import net.sf.sshapi.hostkeys.SshHostKey;
import net.sf.sshapi.hostkeys.SshHostKeyValidator;

/**
 * Handler for the "ssh" scheme: terminal sessions over SSH. Host keys the user has accepted are
 * remembered in the user's preferences; any other key is put to the user before connecting.
 */
public class SshSchemeHandler extends UniTTYSchemeHandler<SshTerminalProtocolTransport> {

	/**
	 * A single instance for every transport, so all connections check and record against the same
	 * preferences node.
	 */
	private final SshHostKeyValidator hostKeyValidator = new HostKeyValidator();

	public SshSchemeHandler() {
		super("ssh", Messages.getString("SshSchemeHandler.Title"), 10, Messages.getString("SshSchemeHandler.Category"),
				TerminalVirtualTerminal.TERMINAL_ICON, TerminalVirtualTerminal.LARGE_TERMINAL_ICON, true, false);
	}

	@Override
	public List<SshToolsConnectionTab<?>> createTabs() {
		// The host tab comes first; the four terminal tabs share the category "Advanced" and edit
		// the profile's application properties.
		return Arrays.asList(new SshToolsConnectionTab<?>[] { new DefaultURIConnectionHostTab("ssh", 1, 1, 22, 2, 0),
				new TerminalGeneralTab("Advanced"), new TerminalDisplayTab("Advanced"),
				new TerminalCursorTab("Advanced"), new TerminalScriptTab("Advanced") });
	}

	@Override
	public SshTerminalProtocolTransport createProfileTransport(ResourceProfile<SshTerminalProtocolTransport> profile)
			throws IOException {
		return new SshTerminalProtocolTransport(hostKeyValidator);
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return new SSHSchemeOptions();
	}

	@Override
	public void init(UniTTYContext context) {
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager,
			ResourceProfile<SshTerminalProtocolTransport> profile) {
		// A profile without scheme options gets new SSHSchemeOptions before its session is built.
		if (profile.getSchemeOptions() == null)
			profile.setSchemeOptions(createSchemeOptions());
		return new TerminalVirtualTerminal(profile);
	}

	static class HostKeyValidator implements SshHostKeyValidator {
		/**
		 * Entries map "host type" to the fingerprint last accepted for that host and key type.
		 */
		private final Preferences keys = Preferences.userNodeForPackage(SshSchemeHandler.class).node("hostKeys");

		@Override
		public int verifyHost(SshHostKey hostKey) {
			// Key type is part of the entry name, so one host can have a remembered fingerprint
			// for each key type it offers.
			String name = hostKey.getHost() + " " + hostKey.getType();
			String known = keys.get(name, null);
			// Only an exact match with the stored fingerprint passes without asking; for a new
			// host known is null and equals(null) is false.
			if (hostKey.getFingerprint().equals(known))
				return STATUS_HOST_KEY_VALID;
			// The wording tells a host with nothing stored apart from one whose stored fingerprint
			// differs.
			String text = (known == null ? "The host " + hostKey.getHost() + " is not known."
					: "WARNING: the key of " + hostKey.getHost() + " has CHANGED. Someone may be listening in.")
					+ "\n" + hostKey.getType() + " key fingerprint: " + hostKey.getFingerprint()
					+ "\nTrust this key and connect?";
			// A one-element array lets the lambda run on the event thread and hand the answer
			// back.
			int[] answer = new int[1];
			try {
				// The dialog is shown on the Swing event thread, and invokeAndWait holds the
				// connecting thread until the user answers.
				SwingUtilities.invokeAndWait(() -> answer[0] = JOptionPane.showConfirmDialog(
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), text, "Host key",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
			} catch (Exception e) {
				// If the dialog cannot be shown or the wait is interrupted, the key counts as
				// refused.
				answer[0] = JOptionPane.NO_OPTION;
			}
			// A refusal reports unknown for a new host and changed for a differing stored key;
			// nothing is stored, so the user is asked again next time.
			if (answer[0] != JOptionPane.YES_OPTION)
				return known == null ? STATUS_HOST_KEY_UNKNOWN : STATUS_HOST_CHANGED;
			// Only an accepted key is saved, replacing any earlier fingerprint for the same host
			// and type.
			keys.put(name, hostKey.getFingerprint());
			return STATUS_HOST_KEY_VALID;
		}
	}
}

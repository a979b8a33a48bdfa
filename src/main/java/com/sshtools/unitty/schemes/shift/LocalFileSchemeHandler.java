/*
 * Registers the "file" scheme. Profiles of this scheme get a LocalFileTransferTransport and open
 * in a FileVirtualTerminal, and the connection page asks for the folder alone. The handler does
 * nothing on init and has no scheme options.
 */
package com.sshtools.unitty.schemes.shift;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.appframework.ui.DefaultURIConnectionHostTab;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;

import java.util.Arrays;
import java.util.List;

/**
 * Handler for "file" profiles: this machine's folders in a file browser session.
 */
public class LocalFileSchemeHandler extends UniTTYSchemeHandler<LocalFileTransferTransport> {

	public static final String SCHEME_NAME = "file";

	public LocalFileSchemeHandler() {
		// Passes the scheme name, its label, the file browser's three icon sizes and further
		// settings to the base.
		super(SCHEME_NAME, "Local Files", 5, "File Transfer", FileVirtualTerminal.FILE_BROWSER_ICON,
				FileVirtualTerminal.MEDIUM_FILE_BROWSER_ICON, FileVirtualTerminal.LARGE_FILE_BROWSER_ICON, false, false);
	}

	@Override
	public void init(UniTTYContext context) {
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		// This scheme has no scheme-specific options, so null is returned.
		return null;
	}

	@Override
	public List<SshToolsConnectionTab<LocalFileTransferTransport>> createTabs() {
		// The folder alone: no host, port or user.
		return Arrays.asList(new DefaultURIConnectionHostTab<>(SCHEME_NAME, 0, 0, 0, 0, 1));
	}

	@Override
	public LocalFileTransferTransport createProfileTransport(ResourceProfile<LocalFileTransferTransport> profile) {
		// The profile is not read here; each profile gets a fresh transport.
		return new LocalFileTransferTransport();
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager,
			ResourceProfile<LocalFileTransferTransport> profile) {
		// The session is built from the profile alone; the manager is not used.
		return new FileVirtualTerminal(profile);
	}
}

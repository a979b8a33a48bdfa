/*
 * Registers the "rfbftp" scheme: its handler supplies a single RFB host connection tab for editing
 * profiles, creates a new RFBFTPFileTransferTransport for each profile, and shows each connection
 * in a FileVirtualTerminal file browser. Unlike the temporary handler used by RFBFTPAction, it
 * uses the file browser icons and has a non-zero priority value.
 */
package com.sshtools.unitty.schemes.rfbftp;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.schemes.rfb.RFBHostTab;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RFBFTPSchemeHandler extends UniTTYSchemeHandler<RFBFTPFileTransferTransport> {

	public static final String SCHEME_NAME = "rfbftp";

	public RFBFTPSchemeHandler() {
		// The scheme name given here is also used by the connection tab in createTabs, so profiles
		// edited there belong to this handler.
		super(SCHEME_NAME, "RFBFTP", 50, "File Transfer", FileVirtualTerminal.FILE_BROWSER_ICON, FileVirtualTerminal.MEDIUM_FILE_BROWSER_ICON, FileVirtualTerminal.LARGE_FILE_BROWSER_ICON, true, false);
	}

	@Override
	public void init(UniTTYContext application) {
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return null;
	}

	@Override
	public List<SshToolsConnectionTab<RFBFTPFileTransferTransport>> createTabs() {
		// A single tab reuses the RFB host editor, bound to this scheme's name.
		return Arrays.asList(new RFBHostTab<RFBFTPFileTransferTransport>("Connection", SCHEME_NAME));
	}

	@Override
	public RFBFTPFileTransferTransport createProfileTransport(ResourceProfile<RFBFTPFileTransferTransport> profile) throws ProfileException, IOException, AuthenticationException {
		// Each call returns a fresh, unconfigured transport and ignores the profile passed in.
		return new RFBFTPFileTransferTransport();
	}

	@Override
	public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager, ResourceProfile<RFBFTPFileTransferTransport> profile) {
		// The file browser session is built from the profile alone; the manager is not used.
		return new FileVirtualTerminal(profile);
	}
}

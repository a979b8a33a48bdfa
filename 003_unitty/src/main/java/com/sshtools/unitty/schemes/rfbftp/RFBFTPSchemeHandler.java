package com.sshtools.unitty.schemes.rfbftp;

import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.unitty.api.SshTermContext;
import com.sshtools.unitty.api.SshTermVirtualSession;
import com.sshtools.unitty.api.SshTermVirtualSessionSchemeHandler;
import com.sshtools.unitty.schemes.rfb.RFBHostTab;
import com.sshtools.unitty.schemes.shift.ShiFTVirtualTerminal;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.io.IOException;

/**
 * Registered by RFBFTPPlugin at start-up. It opens rfbftp profiles as file browser sessions, each
 * with its own transport.
 */
public class RFBFTPSchemeHandler extends SshTermVirtualSessionSchemeHandler {


	public final static String SCHEME_NAME  = "rfbftp";
	
	public RFBFTPSchemeHandler() {
		// Uses the ShiFT file browser icons because the sessions it creates are ShiFT file browser
		// terminals.
		super(SCHEME_NAME, "RFBFTP Server", 50, 
				"ShiFT", 
				ShiFTVirtualTerminal.FILE_BROWSER_ICON, 
				ShiFTVirtualTerminal.LARGE_FILE_BROWSER_ICON,
				true, false);
	}
	
	@Override
	public SshToolsConnectionTab[] createTabs() {
		// Host details are entered on the same tab that RFB profiles use.
		return new SshToolsConnectionTab[] { new RFBHostTab() };
	}

	@Override
	public ProfileTransport createProfileTransport(ResourceProfile profile)
			throws ProfileException, IOException, AuthenticationException {
		// Every profile gets a new transport. The profile argument is not read here.
		return new RFBFTPFileTransferTransport();
	}

	@Override
	public SshTermVirtualSession createVirtualSession(VirtualSessionManager manager, ResourceProfile profile) {
		return new ShiFTVirtualTerminal(profile);
	}

	@Override
	public void init(SshTermContext application) {
		
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return null;
	}

}

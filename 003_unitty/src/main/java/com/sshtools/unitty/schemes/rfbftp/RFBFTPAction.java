package com.sshtools.unitty.schemes.rfbftp;

import com.maverick.vfs.rfbftp.RFBFTPClient;
import com.maverick.vfs.rfbftp.RFBFTPFileProvider;
import com.maverick.vfs.rfbftp.RFBFTPFileSystemConfigBuilder;
import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.api.ui.SshToolsConnectionTab;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.profile.URI;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.SshTermContext;
import com.sshtools.unitty.api.SshTermSharedClientTransport;
import com.sshtools.unitty.api.SshTermVirtualSession;
import com.sshtools.unitty.api.SshTermVirtualSessionManager;
import com.sshtools.unitty.api.SshTermVirtualSessionSchemeHandler;
import com.sshtools.unitty.schemes.rfb.RFBVirtualTerminal;
import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.unitty.schemes.shift.ShiFTVirtualTerminal;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.KeyStroke;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * An action for starting a file transfer session that shares the client of
 * an existing RFB (VNC) session.
 */
public class RFBFTPAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;
	
	private static final String ACTION_COMMAND_KEY_CLEAR = "shift-command";

	private static final String NAME_CLEAR = "File Transfer";
	private static final String SHORT_DESCRIPTION_CLEAR = "File Transfer (using RFB protocol)";
	private static final String LONG_DESCRIPTION_CLEAR = "Transfer files using the VNC servers protocol.";
	private static final int MNEMONIC_KEY_CLEAR = 115;

	private SshTermVirtualSession virtualSession;

	public RFBFTPAction(SshTermVirtualSession virtualSession) {
		this.virtualSession = virtualSession;
		putValue(NAME, NAME_CLEAR);
		putValue(SMALL_ICON, loadIcon("system-file-manager", 16));
		putValue("ToolIcon", loadIcon("system-file-manager", 24));
		// The shortcut is Ctrl+Alt+Shift+F. The mask bits are distinct, so adding them gives the
		// same value as OR-ing them.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK + ActionEvent.SHIFT_MASK));
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLEAR));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLEAR);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLEAR);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CLEAR);
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuName", "Tools");
		putValue("MenuItemGroup", new Integer(20));
		putValue("MmenuItemWeight", new Integer(5));
		putValue("OnToolBar", new Boolean(true));
		putValue("ToolBarGroup", new Integer(87));
		putValue("ToolBarWeight", new Integer(15));
	}

	/**
	 * File transfer reuses the RFB session's client, so the action is enabled only while that
	 * session is connected.
	 */
	@Override
	public boolean isEnabled() {
		return virtualSession.isConnected();
	}

	public void actionPerformed(ActionEvent evt) {

		// The client panel the session belongs to opens the new session
		UniTTYPanel panel = (UniTTYPanel) ((SshTermVirtualSessionManager) virtualSession
				.getVirtualSessionManager()).getApplicationClientPanel();

		try {
			// The session must be an RFBVirtualTerminal. If it is not, the cast throws and the
			// failure dialog below reports it. The client is built from that session's display.
			final RFBFTPClient client = new RFBFTPClient(
					((RFBVirtualTerminal) virtualSession).getDisplay());
			// The new session reuses the RFB session's profile and connection file. The temporary
			// handler passes the shared client on to the transport it creates.
			panel.connect(virtualSession.getTransport().getProfile(), false,
					virtualSession.getConnectionFile(),
					new RFBFTPSessionSchemeHandler(virtualSession
							.getTransport(), client), null);
		} catch (Throwable ex) {
			// Every failure, including a bad cast, is shown to the user and not rethrown. The
			// session is also cast to Component so it can own the dialog.
			OptionDialog.error((Component) virtualSession, "Error",
					"Failed to start Sftp session.", ex);
		}
	}

	/**
	 * This handler exists only for the connect call above. It has no tabs and no scheme options,
	 * and it opens a file browser session over the shared client.
	 */
	class RFBFTPSessionSchemeHandler extends SshTermVirtualSessionSchemeHandler {

		SshTermContext application;
		ProfileTransport originalTransport;
		RFBFTPClient client;

		RFBFTPSessionSchemeHandler(ProfileTransport originalTransport, RFBFTPClient client) {
			super("rfbftp-temp", "Temporary RFBFTP scheme handler", 0, "Temporary", null,
					null, false, false);
			this.originalTransport = originalTransport;
			this.client = client;
		}

		@Override
		public SshTermVirtualSession createVirtualSession(
				VirtualSessionManager manager, ResourceProfile resourceProfile) {
			// This is the same file browser terminal type that the standalone rfbftp scheme
			// creates.
			ShiFTVirtualTerminal session = new ShiFTVirtualTerminal(
					resourceProfile);
			return session;
		}

		public void init(SshTermContext application) {
			this.application = application;
		}

		public SshToolsConnectionTab[] createTabs() {
			return null;
		}

		public SchemeOptions createSchemeOptions() {
			return null;
		}

		public ProfileTransport createProfileTransport(
				ResourceProfile resourceProfile) throws ProfileException,
				IOException, AuthenticationException {
			// Each call returns a new transport, and every one wraps the same client and the RFB
			// transport that client came from.
			return new SharedClientRFBFTPFileTransferProtocolProvider(
					originalTransport, client);
		}
	}

	/**
	 * Exposes the existing RFB client to the VFS layer. Descriptions and security flags are taken
	 * from the RFB transport, so both sessions report the same values.
	 */
	class SharedClientRFBFTPFileTransferProtocolProvider extends
			AbstractFileTransferTransport implements SshTermSharedClientTransport {

		ProfileTransport originalTransport;
		RFBFTPClient client;

		SharedClientRFBFTPFileTransferProtocolProvider(
				ProfileTransport originalTransport, RFBFTPClient client) {
			super();
			this.originalTransport = originalTransport;
			this.client = client;
		}

		protected URI getRootURI(ResourceProfile resourceProfile)
				throws URI.MalformedURIException {
			// Copies the inherited root URI and changes its scheme to rfbftp, so that the provider
			// added in configureFileSystemManager resolves it.
			URI uri = new URI(super.getRootURI(resourceProfile));
			uri.setScheme("rfbftp");
			return uri;
		}

		public FileSystemOptions createFileSystemOptions() {
			// The shared client is carried inside the file system options, and the rfbftp provider
			// reads it from there.
			FileSystemOptions opts = new FileSystemOptions();
			RFBFTPFileSystemConfigBuilder.getInstance()
					.setClient(opts, client);
			return opts;
		}

		@Override
		public boolean requiresAuthentication() {
			return false;
		}

		public String getProtocolDescription() {
			return originalTransport.getProtocolDescription();
		}

		public boolean isConnected() {
			// Counts as connected only while both the RFB session and this transfer are up. If
			// either one closes, this reports false.
			return originalTransport.isConnected() && super.isConnected();
		}

		public String getHostDescription() {
			return originalTransport.getHostDescription();
		}

		public String getTransportDescription() {
			return originalTransport.getTransportDescription();
		}

		public boolean isProtocolSecure() {
			return originalTransport.isProtocolSecure();
		}

		public boolean isTransportSecure() {
			return originalTransport.isTransportSecure();
		}

		public void configureFileSystemManager(
				DefaultFileSystemManager fsManager) throws FileSystemException {
			fsManager
					.addProvider("rfbftp", new RFBFTPFileProvider());
		}

		public Object getProvider() {
			// Returns null until a root file has been resolved.
			return getRootFile() == null ? null : (Object) getRootFile()
					.getFileSystem();
		}
	}
}

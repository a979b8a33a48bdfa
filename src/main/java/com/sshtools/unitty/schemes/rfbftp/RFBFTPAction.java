/*
 * Provides the File Transfer menu and toolbar action for a connected RFB (VNC) session: when run,
 * it opens a file-browser session that reuses that session's display connection instead of
 * dialling the server again. actionPerformed builds an RFBFTPClient from the session's display and
 * passes it, with the original transport, into a throwaway RFBFTPSessionSchemeHandler. That
 * handler creates a SharedClientRFBFTPFileTransferProtocolProvider, which hands the client to the
 * VFS provider through FileSystemOptions and registers that provider under the scheme
 * "rfbftp-temp". The provider's status and description methods defer to the original RFB
 * transport, so the file tab reports the underlying connection.
 */
package com.sshtools.unitty.schemes.rfbftp;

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
import com.sshtools.unitty.api.SharedClientTransport;
import com.sshtools.unitty.api.UniTTYContext;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSessionManager;
import com.sshtools.unitty.schemes.rfb.RFBProfileTransport;
import com.sshtools.unitty.schemes.rfb.RFBVirtualTerminal;
import com.sshtools.unitty.schemes.shift.AbstractFileTransferTransport;
import com.sshtools.unitty.schemes.shift.FileVirtualTerminal;
import com.sshtools.vfs.rfbftp.RFBFTPClient;
import com.sshtools.vfs.rfbftp.RFBFTPFileProvider;
import com.sshtools.vfs.rfbftp.RFBFTPFileSystemConfigBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.kordamp.ikonli.carbonicons.CarbonIcons;

public class RFBFTPAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_COMMAND_KEY_FILE_TRANSFER = "shift-command";
	private static final String NAME_FILE_TRANSFER = "File Transfer";
	private static final String SHORT_DESCRIPTION_FILE_TRANSFER = "File Transfer (using RFB protocol)";
	private static final String LONG_DESCRIPTION_FILE_TRANSFER = "Transfer files using the VNC servers protocol.";
	private static final int MNEMONIC_KEY_FILE_TRANSFER = 115;

	/**
	 * The RFB session whose display and transport are reused; both isEnabled and actionPerformed
	 * cast it to RFBVirtualTerminal, so it must be one.
	 */
	private UniTTYSession<RFBProfileTransport> virtualSession;

	public RFBFTPAction(UniTTYSession<RFBProfileTransport> virtualSession) {
		this.virtualSession = virtualSession;
		putValue(NAME, NAME_FILE_TRANSFER);
		putValue(SMALL_ICON, loadIcon(CarbonIcons.COPY_FILE, 16));
		putValue("ToolIcon", loadIcon(CarbonIcons.COPY_FILE, 24));
		// Ctrl+Shift+Alt+F
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
				KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
		putValue(MNEMONIC_KEY, MNEMONIC_KEY_FILE_TRANSFER);
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_FILE_TRANSFER);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_FILE_TRANSFER);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_FILE_TRANSFER);
		putValue("OnMenuBar", true);
		putValue("MenuName", "Tools");
		putValue("MenuItemGroup", 20);
		putValue("MmenuItemWeight", 5);
		putValue("OnToolBar", true);
		putValue("ToolBarGroup", 87);
		putValue("ToolBarWeight", 15);
	}

	@Override
	public boolean isEnabled() {
		// Enabled only while the session is connected and its display engine reports a file
		// system; when disconnected it returns false without touching the display.
		if (virtualSession.isConnected())
			return ((RFBVirtualTerminal) virtualSession).getDisplay().getEngine().getFileSystem() != null;
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		UniTTYPanel panel = virtualSession.getVirtualSessionManager().getApplicationClientPanel();
		try {
			// The client wraps the live display, so file transfers travel over the existing RFB
			// connection rather than a new socket.
			RFBFTPClient client = new RFBFTPClient(((RFBVirtualTerminal) virtualSession).getDisplay());
			// The raw-type double cast only retypes the session's profile so connect will accept
			// it; the object itself is unchanged.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ResourceProfile<RFBProfileTransport> profile = (ResourceProfile<RFBProfileTransport>) (ResourceProfile) virtualSession
					.getTransport().getProfile();
			// The RFB session's profile and connection file are reused, but the supplied handler
			// decides which transport and session get created, so the new tab browses files
			// through the shared client.
			panel.connect(profile, false, virtualSession.getConnectionFile(),
					new RFBFTPSessionSchemeHandler(virtualSession.getTransport(), client), null);
		} catch (Throwable ex) {
			OptionDialog.error((Component) virtualSession, "Error", "Failed to start file transfer session.", ex);
		}
	}

	/**
	 * A single-use scheme handler that carries the original transport and client into the
	 * transport it creates.
	 */
	class RFBFTPSessionSchemeHandler extends UniTTYSchemeHandler<SharedClientRFBFTPFileTransferProtocolProvider> {

		UniTTYContext application;
		ProfileTransport<?> originalTransport;
		RFBFTPClient client;

		RFBFTPSessionSchemeHandler(ProfileTransport<?> originalTransport, RFBFTPClient client) {
			// The scheme name "rfbftp-temp" must match both the scheme set on the root URI and the
			// provider registered in configureFileSystemManager.
			super("rfbftp-temp", "Temporary RFBFTP scheme handler", 0, "Temporary", null, null, null, false, false);
			this.originalTransport = originalTransport;
			this.client = client;
		}

		@Override
		public void init(UniTTYContext application) {
			this.application = application;
		}

		@Override
		public List<SshToolsConnectionTab<SharedClientRFBFTPFileTransferProtocolProvider>> createTabs() {
			// No connection tabs or scheme options are offered for this handler, so both methods
			// return null.
			return null;
		}

		@Override
		public SchemeOptions createSchemeOptions() {
			return null;
		}

		@Override
		public SharedClientRFBFTPFileTransferProtocolProvider createProfileTransport(
				ResourceProfile<SharedClientRFBFTPFileTransferProtocolProvider> profile)
				throws ProfileException, IOException, AuthenticationException {
			// Ignores the profile; every transport it creates wraps the same original transport
			// and client.
			return new SharedClientRFBFTPFileTransferProtocolProvider(originalTransport, client);
		}

		@Override
		public UniTTYSession<?> createVirtualSession(UniTTYSessionManager manager,
				ResourceProfile<SharedClientRFBFTPFileTransferProtocolProvider> profile) {
			return new FileVirtualTerminal(profile);
		}
	}

	/**
	 * A file transfer transport that uses a client it is given and takes its connection state and
	 * descriptions from the RFB transport.
	 */
	class SharedClientRFBFTPFileTransferProtocolProvider extends AbstractFileTransferTransport
			implements SharedClientTransport<FileVirtualTerminal> {

		ProfileTransport<?> originalTransport;
		RFBFTPClient client;

		SharedClientRFBFTPFileTransferProtocolProvider(ProfileTransport<?> originalTransport, RFBFTPClient client) {
			this.originalTransport = originalTransport;
			this.client = client;
		}

		@Override
		protected URI getRootURI(ResourceProfile<? extends ProfileTransport<FileVirtualTerminal>> profile)
				throws URI.MalformedURIException {
			// Keeps the superclass root URI but switches its scheme to "rfbftp-temp", so VFS
			// resolves it through the provider added in configureFileSystemManager.
			URI uri = new URI(super.getRootURI(profile));
			uri.setScheme("rfbftp-temp");
			return uri;
		}

		@Override
		public FileSystemOptions createFileSystemOptions() {
			FileSystemOptions opts = new FileSystemOptions();
			// The client travels inside the options so the provider works through the existing
			// display connection.
			RFBFTPFileSystemConfigBuilder.getInstance().setClient(opts, client);
			return opts;
		}

		@Override
		public boolean requiresAuthentication() {
			// Returns false: this transport only works through the client it was given.
			return false;
		}

		@Override
		public String getProtocolDescription() {
			return originalTransport.getProtocolDescription();
		}

		@Override
		public boolean isConnected() {
			// Both must hold, so closing the RFB session makes this transport report disconnected
			// too.
			return originalTransport.isConnected() && super.isConnected();
		}

		/**
		 * The host, protocol and transport descriptions and both security flags all come from the
		 * original RFB transport.
		 */
		@Override
		public String getHostDescription() {
			return originalTransport.getHostDescription();
		}

		@Override
		public String getTransportDescription() {
			return originalTransport.getTransportDescription();
		}

		@Override
		public boolean isProtocolSecure() {
			return originalTransport.isProtocolSecure();
		}

		@Override
		public boolean isTransportSecure() {
			return originalTransport.isTransportSecure();
		}

		@Override
		public void configureFileSystemManager(DefaultFileSystemManager manager) throws FileSystemException {
			manager.addProvider("rfbftp-temp", new RFBFTPFileProvider());
		}

		@Override
		public Object getProvider() {
			// Null until a root file has been resolved; after that, the VFS file system behind it.
			return getRootFile() == null ? null : getRootFile().getFileSystem();
		}

	}

}

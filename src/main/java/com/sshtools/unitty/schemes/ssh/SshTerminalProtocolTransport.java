/*
 * Provides an SSH transport for terminal sessions that opens either a shell or a command channel
 * according to the profile's scheme options. A connected transport can be cloned: the clone opens
 * a further channel over the same SSH client and is attached to another virtual session. Before
 * disconnecting, it closes any port-forwarding tabs that share its forwarding client. URIs with
 * local-* schemes are routed to plugin scheme handlers, which are loaded by name and opened as new
 * connections on the application panel.
 */
package com.sshtools.unitty.schemes.ssh;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.unitty.UniTTYPanel;
import com.sshtools.unitty.api.UniTTYSession;
import com.sshtools.unitty.api.UniTTYSchemeHandler;
import com.sshtools.unitty.plugins.sshcore.AbstractSshSchemeOptions;
import com.sshtools.unitty.plugins.sshcore.PortForwardingTransport;
import com.sshtools.unitty.plugins.sshcore.SSHSchemeOptions;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionAdapter;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;

import net.sf.sshapi.SshClient;
import net.sf.sshapi.SshException;
import net.sf.sshapi.SshShell;
import net.sf.sshapi.SshStreamChannel;
import net.sf.sshapi.hostkeys.SshHostKeyValidator;

public class SshTerminalProtocolTransport extends AbstractSshTerminalProtocolTransport {
    protected String ident = null;
    protected int version;

    /**
     * The validator is handed to the superclass; cloneVirtualSession later passes the same
     * hostKeyVerification to each clone.
     */
    public SshTerminalProtocolTransport(SshHostKeyValidator hostKeyVerification) {
        super(hostKeyVerification);
    }

    @Override
    public boolean isCloneVirtualSessionSupported() {
        // Support is reported unconditionally, yet cloneVirtualSession still throws when this
        // transport is not connected.
        return true;
    }

    @Override
    public ProfileTransport cloneVirtualSession(VirtualSession session)
            throws CloneNotSupportedException, ProfileException {
        // A clone reuses this transport's SshClient instead of connecting on its own, so it can
        // only be made while that client is live.
        if (!isConnected()) {
            throw new CloneNotSupportedException(Messages.getString("SshTerminalProtocolTransport.CloneErr"));
        }

        // Create a new instance with the same data
        SshTerminalProtocolTransport clone = new SshTerminalProtocolTransport(hostKeyVerification);
        // The clone gets this transport's virtual session, not the session argument;
        // doCreateSession reads terminal type and size from that field.
        clone.init(virtualSession);
        clone.profile = profile;

        try {
            // The new channel is created over the existing client ssh, so no new connection is
            // made here.
            clone.session = clone.createSession(profile, ssh);

            clone.session.open();

            clone.postCreateSession();

            clone.ssh = ssh;
            // The streams are read only after open() has succeeded on the channel.
            clone.in = clone.session.getInputStream();
            clone.out = clone.session.getOutputStream();

            // Only shells expose an extended (stderr) stream, so a command channel leaves err
            // unset on the clone.
            if (clone.session instanceof SshShell)
                clone.err = ((SshShell) clone.session).getExtendedInputStream();

            clone.updateInfo();

            // The clone is attached to the caller's session only after every setup step succeeds;
            // any failure earlier is wrapped in a ProfileException and the session is never
            // connected.
            session.connect(clone);
            return clone;

        } catch (SshException sshe) {
            throw new ProfileException(Messages.getString("SshTerminalProtocolTransport.CloneFailed"), sshe); //$NON-NLS-1$
        } catch (IOException e) {
            throw new ProfileException(Messages.getString("SshTerminalProtocolTransport.CloneFailed"), e); //$NON-NLS-1$
        } catch (AuthenticationException e) {
            throw new ProfileException(Messages.getString("SshTerminalProtocolTransport.CloneFailed"), e); //$NON-NLS-1$
        }

    }

    /**
     * The options value picks the channel type: 1 gives a shell, 2 runs the configured commands,
     * and anything else fails.
     */
    @Override
    public SshStreamChannel doCreateSession(ResourceProfile profile, SshClient client) throws SshException {

        // Get the options set by the user
        AbstractSshSchemeOptions options = (AbstractSshSchemeOptions) profile.getSchemeOptions();

        // Get once authenticated session type (1 = shell, 2 = commands)
        if (options.getOnceAuthenticatedCommand() == 1) {

            if (options.isRequiresPseudoTerminal()) {

                // For example, an 80x24 emulation of type xterm leads to createShell("xterm", 80,
                // 24, 0, 0, null).
                VirtualTerminal terminal = virtualSession;

                return client.createShell(
                        terminal.getEmulation().getTerminalType(),
                        terminal.getEmulation().getWidth(),
                        terminal.getEmulation().getHeight(),
                        0,
                        0,
                        null);
            } else {

                // Without a pseudo-terminal the shell is requested with no terminal type and zero
                // sizes.
                return client.createShell(
                        null,
                        0,
                        0,
                        0,
                        0,
                        null);
            }

        } else if (options.getOnceAuthenticatedCommand() == 2) {

            System.out.println("Executing commands " + options.getCommandsToExecute());
            return client.createCommand(options.getCommandsToExecute());

        } else {
            // Any value other than 1 or 2 ends here, so no channel is ever returned for it.
            throw new SshException("Must create a session.");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void preDisconnect() throws IOException {
        /*
         * When forwarding is on we fire up clients that allow local port
         * forwarding. Since these don't use SSH natively, the client app will
         * only "know" about those that were directly forwarded. Now we close
         * the tabs for these dummy gateway sessions, otherwise we end up with
         * hanging tabs
         */
        if (forwardingClient != null) {
            // Every session the manager holds is cast to UniTTYSession; a managed session of any
            // other type would throw ClassCastException.
            for (Enumeration<VirtualSession> e = getVirtualSession()
                    .getVirtualSessionManager().virtualSessions(); e
                            .hasMoreElements();) {
                UniTTYSession vs = (UniTTYSession) e
                        .nextElement();
                // The match is by reference to this transport's own forwardingClient, so tabs that
                // belong to other forwarding clients stay open.
                if (vs.getTransport() instanceof PortForwardingTransport
                        && ((PortForwardingTransport) vs.getTransport())
                                .getForwardingClient() == forwardingClient) {
                    getVirtualSession().getVirtualSessionManager().getApplicationClientPanel()
                            .closeConnection(vs, true);
                }
            }
        }
    }

    @Override
    public void handleURI(URI uri) throws IOException {
        UniTTYPanel panel = virtualSession
                .getVirtualSessionManager().getApplicationClientPanel();
        // Schemes are compared with equals, so the match is case-sensitive; a URI with no scheme
        // makes getScheme() return null and throws NullPointerException.
        if (uri.getScheme().equals("local-sshvnc")) {
            createSshVnc(uri, panel);
        } else if (uri.getScheme().equals("local-sftp")) {
            createSftp(uri, panel);
        } else if (uri.getScheme().equals("local-webtunnel")
                || uri.getScheme().equals("local-tunnel")
                || uri.getScheme().equals("local-swebtunnel")) {
            createTunnel(uri, panel);
        } else
            throw new IOException("This transport doesn't handler this URI");
    }

    /**
     * Each handler is looked up by class name through this class's loader, so a missing plugin
     * shows up as a Throwable that is reported in a dialog instead of being thrown to the caller.
     */
    private void createTunnel(final URI uri, UniTTYPanel panel) {
        try {
            Class<?> clazz = Class.forName(
                    "com.sshtools.unitty.plugins.sshcore.PortForwardingSessionSchemeHandler",
                    true, getClass().getClassLoader());
            final UniTTYSchemeHandler handler = (UniTTYSchemeHandler) clazz
                    .getConstructor(UniTTYSession.class)
                    .newInstance(virtualSession);
            // The tunnel profile starts from fresh SSHSchemeOptions and is built from the full URI
            // string.
            SSHSchemeOptions sopts = new SSHSchemeOptions();
            final ResourceProfile newProfile = new ResourceProfile(
                    new com.sshtools.profile.URI(uri.toString()));
            newProfile.setSchemeOptions(sopts);
            UniTTYSession newSession = panel.connect(newProfile, false,
                    virtualSession.getConnectionFile(),
                    handler, null);
            // The browser is opened only after the new session reports connected, so the tunnel
            // exists before any page is requested.
            newSession.addVirtualSessionListener(new VirtualSessionAdapter() {
                @Override
                public void connected(VirtualSession session) {
                    String tunnelBindAddress = newProfile.getApplicationProperty(
                            "defaultTunnelBindAddress",
                            "localhost:" + uri.getPort());
                    try {
                        // A plain local-tunnel opens no browser at all.
                        if (uri.getScheme().equals("local-swebtunnel"))
                            Desktop.getDesktop().browse(
                                    new URI("https://" + tunnelBindAddress));
                        else if (uri.getScheme().equals("local-webtunnel"))
                            Desktop.getDesktop().browse(
                                    new URI("http://" + tunnelBindAddress));
                    } catch (Exception e) {
                        // The outer instance is named explicitly because inside the adapter, this
                        // refers to the listener; failures such as an unsupported Desktop or a
                        // malformed address end here.
                        OptionDialog.error(
                                SshTerminalProtocolTransport.this.virtualSession,
                                "Error",
                                "Failed to open browser to "
                                        + tunnelBindAddress,
                                e);
                    }
                }

            });
        } catch (Throwable e) {
            OptionDialog.error(
                    virtualSession, "Error", "Failed to start VNC session.",
                    e);
        }
    }

    private void createSftp(URI uri, UniTTYPanel panel) {
        try {
            Class<?> clazz = Class.forName(
                    "com.sshtools.unitty.schemes.sftp.SharedClientSftpSessionSchemeHandler",
                    true, getClass().getClassLoader());
            // The handler's constructor receives this transport as well as the virtual session.
            final UniTTYSchemeHandler handler = (UniTTYSchemeHandler) clazz
                    .getConstructor(VirtualSession.class, ProfileTransport.class)
                    .newInstance(virtualSession, this);
            // The new session is not kept, and no listener is added, unlike the tunnel case.
            SSHSchemeOptions sopts = new SSHSchemeOptions();
            final ResourceProfile newProfile = new ResourceProfile(
                    new com.sshtools.profile.URI(uri.toString()));
            newProfile.setSchemeOptions(sopts);
            panel.connect(newProfile, false,
                    virtualSession.getConnectionFile(),
                    handler, null);
        } catch (Throwable e) {
            OptionDialog.error(
                    virtualSession, "Error", "Failed to start VNC session.",
                    e);
        }
    }

    private void createSshVnc(URI uri, UniTTYPanel panel) {
        try {
            Class<?> clazz = Class.forName(
                    "com.sshtools.unitty.schemes.sshvnc.SharedClientSshVNCSessionSchemeHandler",
                    true, getClass().getClassLoader());
            final UniTTYSchemeHandler handler = (UniTTYSchemeHandler) clazz
                    .getConstructor(UniTTYSession.class)
                    .newInstance(virtualSession);
            // No scheme options are set on the VNC profile; host and port come from the URI as RFB
            // application properties.
            final ResourceProfile newProfile = new ResourceProfile(
                    new com.sshtools.profile.URI(uri.toString()));
            newProfile.setApplicationProperty("RFB.Hostname", uri.getHost());
            // The URI port is stored as the display value without conversion, so a missing port
            // stores -1.
            newProfile.setApplicationProperty("RFB.Display", uri.getPort());
            newProfile.setApplicationProperty("RFB.OSFamily",
            		"0");
            panel.connect(newProfile, false,
                    virtualSession.getConnectionFile(),
                    handler, null);
        } catch (Throwable e) {
            // Every Throwable, including reflection failures, is caught and shown to the user, and
            // the method returns normally.
            OptionDialog.error(
                    virtualSession, "Error", "Failed to start VNC session.",
                    e);
        }
    }
}

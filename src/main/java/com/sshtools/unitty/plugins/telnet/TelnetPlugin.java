/*
 * When started, this plugin builds the plain telnet, raw socket and TLS telnet scheme handlers,
 * initialises each against the host, and registers all three with the shared ConnectionManager so
 * profiles using those schemes can be opened. Stopping is refused and the other lifecycle hooks do
 * nothing, so the handlers stay registered for the life of the host.
 */
package com.sshtools.unitty.plugins.telnet;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.socket.SocketSchemeHandler;
import com.sshtools.unitty.schemes.telnet.TelnetSchemeHandler;
import com.sshtools.unitty.schemes.telnets.SSLTelnetSchemeHandler;

import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import plugspud.Plugin;
import plugspud.PluginException;
import plugspud.PluginHostContext;

public class TelnetPlugin implements Plugin {

	public final static Log LOG = LogFactory.getLog(TelnetPlugin.class);

	@Override
	public boolean canStopPlugin() {
		// Reports that the plugin cannot be stopped, which matches stopPlugin having nothing to
		// undo.
		return false;
	}

	@Override
	public void stopPlugin() throws PluginException {
	}

	@Override
	public void buildCLIOptions(Options opts) {
	}

	@Override
	public void startPlugin(PluginHostContext ctx) throws PluginException {
		
		// The cast throws ClassCastException at run time if the host context is not a UniTTY.
		TelnetSchemeHandler telnetHandler = new TelnetSchemeHandler();
		telnetHandler.init((UniTTY) ctx);
		
		SocketSchemeHandler socketHandler = new SocketSchemeHandler();
		socketHandler.init((UniTTY) ctx);
		
		SSLTelnetSchemeHandler sslTelnetHandler = new SSLTelnetSchemeHandler();
		sslTelnetHandler.init((UniTTY) ctx);
		
		// Registration comes only after all three init calls, so a failing cast stops startup
		// before any handler is registered.
		ConnectionManager.getInstance().registerSchemeHandler(telnetHandler);
		ConnectionManager.getInstance().registerSchemeHandler(socketHandler);
		ConnectionManager.getInstance().registerSchemeHandler(sslTelnetHandler);
	}
	

	@Override
	public void activatePlugin(PluginHostContext ctx) throws PluginException {	
	}
}

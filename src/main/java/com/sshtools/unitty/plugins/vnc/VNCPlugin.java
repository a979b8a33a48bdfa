/*
 * Registers a VNC scheme handler with the shared connection manager when the plugin host starts
 * the plugin. The other lifecycle hooks do nothing, and the plugin reports that it cannot be
 * stopped.
 */
package com.sshtools.unitty.plugins.vnc;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.vnc.VNCSchemeHandler;

import org.apache.commons.cli.Options;

import plugspud.Plugin;
import plugspud.PluginException;
import plugspud.PluginHostContext;

public class VNCPlugin implements Plugin {

	@Override
	public void startPlugin(PluginHostContext context) throws PluginException {
		VNCSchemeHandler handler = new VNCSchemeHandler();
		// The host context is cast to UniTTY, so starting under any other host type throws
		// ClassCastException. The handler is initialised before it is registered.
		handler.init((UniTTY) context);
		ConnectionManager.getInstance().registerSchemeHandler(handler);
	}

	@Override
	public void activatePlugin(PluginHostContext context) throws PluginException {
	}

	@Override
	public boolean canStopPlugin() {
		// Returning false reports to the host that this plugin cannot be stopped.
		return false;
	}

	@Override
	public void stopPlugin() throws PluginException {
	}

	@Override
	public void buildCLIOptions(Options options) {
	}
}

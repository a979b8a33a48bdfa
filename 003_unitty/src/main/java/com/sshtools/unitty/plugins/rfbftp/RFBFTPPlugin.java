package com.sshtools.unitty.plugins.rfbftp;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.unitty.UniTTY;
import com.sshtools.unitty.schemes.rfbftp.RFBFTPSchemeHandler;

import org.apache.commons.cli.Options;

import plugspud.Plugin;
import plugspud.PluginException;
import plugspud.PluginHostContext;

/**
 * Starts the rfbftp scheme so profiles with that scheme can be opened.
 */
public class RFBFTPPlugin implements Plugin {

	
	@Override
	public void startPlugin(PluginHostContext context) throws PluginException {
		RFBFTPSchemeHandler handler = new RFBFTPSchemeHandler();
		// The host context must be a UniTTY instance, or this cast fails and the plugin does not
		// start.
		handler.init((UniTTY)context);
		ConnectionManager.getInstance().registerSchemeHandler(handler);
	}

	@Override
	public boolean canStopPlugin() {
		// The scheme handler is never unregistered, so the plugin reports that it cannot be
		// stopped.
		return false;
	}

	@Override
	public void stopPlugin() throws PluginException {
		
	}

	@Override
	public void buildCLIOptions(Options options) {
		
	}

	@Override
	public void activatePlugin(PluginHostContext context) throws PluginException {
	
	}

}
